/*
 * Wraps android.util.Log with one static switch. Each level method drops null or empty messages
 * and writes only while enabled is true; the switch starts false, so nothing is logged until it is
 * changed.
 */
package com.ixvator.ad.sdk;

import android.util.Log;

public class AdLogger {

    public AdLogger() {
    }

    public static void info(String tag, String message) {
        if (AdUtils.isEmpty(message)) {
            return;
        }
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (AdUtils.isEmpty(message)) {
            return;
        }
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (AdUtils.isEmpty(message)) {
            return;
        }
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void verbose(String tag, String message) {
        if (AdUtils.isEmpty(message)) {
            return;
        }
        if (enabled) {
            Log.v(tag, message);
        }
    }

    /**
     * Read on every call, so a change, for instance through ReflectionUtils.setField, takes effect
     * at once for all four levels.
     */
    private static boolean enabled = false;
}
