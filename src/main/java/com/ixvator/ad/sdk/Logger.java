package com.ixvator.ad.sdk;

import android.util.Log;

public class Logger {

    public Logger() {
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

    private static boolean enabled = false;
}
