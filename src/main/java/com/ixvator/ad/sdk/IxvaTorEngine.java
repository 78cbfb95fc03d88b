/*
 * Passes the app ID to IxvaTorClientInfo on the first init call; later calls return early, so the
 * first ID stays.
 */
package com.ixvator.ad.sdk;

import android.view.View;

public class IxvaTorEngine {
    
    private IxvaTorEngine() {
        
    }
    
    private static boolean initialized = false;
    
    private static View sharedView = null;
    
    public static void init(String appId) {
        if (initialized) {
            return;
        }
        initialized = true;
        
        IxvaTorClientInfo.setAppId(appId);
    }
    
}
