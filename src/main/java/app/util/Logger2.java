package app.util;

/**
 * Failure helpers: each reports by throwing, so callers return right after.
 */
public class Logger2 {

    public static void reportInvalidArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reportError(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
