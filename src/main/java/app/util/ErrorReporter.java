package app.util;

import android.util.Log;

/**
 * Reports values that could not be used.
 */
public final class ErrorReporter {
    public static void report(Object value, String message) {
        Log.w("3c.files", message + value);
    }

    // A value of a kind the bundled SMB copies do not handle.
    public static void fail(Object value, String message) {
        throw new IllegalArgumentException(message + value);
    }

    // An inaccessible observer method of the bundled lifecycle copy.
    public static void report(Throwable cause) {
        throw new RuntimeException(cause);
    }

    // A key type without a registered parser in the bundled key registry copy.
    public static void reportMissing(Object key, String suffix, String message) {
        throw new IllegalStateException(message + key + suffix);
    }
}
