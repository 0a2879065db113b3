/*
 * Writes to the Android log under one tag: plain messages as warnings, and exceptions as errors
 * that carry the stack trace only when withStack is set.
 */
package app.util;

import android.util.Log;

/**
 * The app's error log.
 */
public class ErrorLogger {
    private static final String TAG = "3c.lib";

    public static void log(String message) {
        Log.w(TAG, message);
    }

    public static void logException(Throwable e, boolean withStack) {
        if (withStack) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        } else {
            Log.e(TAG, "Exception: " + e);
        }
    }
}
