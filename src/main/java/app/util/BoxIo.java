/*
 * Reads and writes little-endian integers at a byte-array offset; each wider method handles a low
 * and a high half through the narrower one, so byte order lives only in writeInt2 and readUInt16.
 */
package app.util;

/**
 * Little-endian field access of the bundled SMB message copies: (value, offset, buffer).
 */
public final class BoxIo {

    /**
     * Only the low 16 bits are stored; e.g. 0x1234 at offset 0 gives dst[0]=0x34 and dst[1]=0x12.
     */
    public static void writeInt2(long value, int offset, byte[] dst) {
        dst[offset] = (byte) value;
        dst[offset + 1] = (byte) (value >> 8);
    }

    public static void writeInt(long value, int offset, byte[] dst) {
        writeInt2(value, offset, dst);
        writeInt2(value >> 16, offset + 2, dst);
    }

    public static void writeInt64(long value, int offset, byte[] dst) {
        writeInt(value, offset, dst);
        writeInt(value >> 32, offset + 4, dst);
    }

    public static int readUInt16(int offset, byte[] src) {
        return (src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8);
    }

    public static int readInt4(int offset, byte[] src) {
        return readUInt16(offset, src) | (readUInt16(offset + 2, src) << 16);
    }

    public static long readInt8(int offset, byte[] src) {
        // Masking stops a negative low word from sign-extending over the high 32 bits.
        return (readInt4(offset, src) & 0xFFFFFFFFL) | ((long) readInt4(offset + 4, src) << 32);
    }

    /**
     * Reads a Windows FILETIME (100 ns since 1601) as Java milliseconds.
     */
    public static long readTime(int offset, byte[] src) {
        return readInt8(offset, src) / 10000L - 11644473600000L;
    }
}
