package app.util;

/**
 * Progress of a document copied into a pipe.
 */
public class CopyProgress {
    /** Throws for a required argument that is null. */
    public static void throwParameterIsNull(String name) {
        throw new NullPointerException(name);
    }

    /** Throws for arguments that do not fit together (the bundled key-serialization copy). */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    /** Logs a warning (the bundled NTLM copy). */
    public static void warn(String message) {
        android.util.Log.w("3c.lib", message);
    }
}
