package app.util;

/**
 * Shared empty array.
 */
public final class EmptyBytes {
    public static final byte[] EMPTY = new byte[0];
}
