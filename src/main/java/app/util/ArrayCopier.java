/*
 * Small array helpers: copy and concat accept null and return fresh arrays rather than the
 * caller's own.
 */
package app.util;

/**
 * Array helpers of the bundled key-parameter copies: null-safe clones, concatenation, hash.
 */
public final class ArrayCopier {
    private ArrayCopier() {
    }

    public static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static short[] copy(short[] data) {
        return data == null ? null : data.clone();
    }

    public static byte[] copyRange(byte[] data, int length) {
        // copyOf truncates, or pads the tail with zeros when length exceeds the data.
        return java.util.Arrays.copyOf(data, length);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        // concat with one side null gives a copy of the other; both null gives null.
        if (a == null) {
            return copy(b);
        }
        if (b == null) {
            return copy(a);
        }
        byte[] result = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static int hash(byte[] data) {
        return java.util.Arrays.hashCode(data);
    }
}
