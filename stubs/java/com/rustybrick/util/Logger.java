// Stand-in for the com.rustybrick utilities library's Logger, not served here: writes to logcat.
package com.rustybrick.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "RB";

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable e) {
        logException(TAG, e);
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
