package app.util;

/**
 * Shared failure helper: a failed argument check.
 */
public class Checks {
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
