/*
 * The exception type depends on the helper: IllegalArgumentException for bad arguments,
 * IllegalStateException for bad state, a checked IOException for failWithInt, and
 * RuntimeException, UnsupportedOperationException or NoSuchElementException for the rest. The
 * value helpers append the value after the prefix, so prefix "size " and value 5 give "size 5".
 */
package app.util;

import java.io.IOException;

/**
 * Shared failure helpers: each reports by throwing, so callers return right after.
 */
public class Failures {
    public static void failWithValue(String value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }

    public static void failWithInt(int value, String prefix) throws IOException {
        throw new IOException(prefix + value);
    }

    public static void failState(String message) {
        throw new IllegalStateException(message);
    }

    public static void failWithCause(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failRuntime(String message) {
        throw new RuntimeException(message);
    }

    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    public static void throwNoSuchElement() {
        throw new java.util.NoSuchElementException();
    }
}
