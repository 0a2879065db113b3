/*
 * Implements MemoryAccessor with sun.misc.Unsafe, where j is a field offset into obj. Double and
 * float values travel as their raw bit patterns in 64-bit and 32-bit slots. Byte and boolean
 * accesses are delegated to UnsafeAccess helpers chosen by its BIG_ENDIAN flag. Getters take
 * (offset, object) while setters take (object, offset).
 */
package app.util;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends MemoryAccessor {
    @Override
    public double getDouble(long j, Object obj) {
        // Reads the long slot and reinterprets its bits, so 0x3FF0000000000000 gives 1.0.
        return Double.longBitsToDouble(unsafe.getLong(obj, j));
    }

    @Override
    public float getFloat(long j, Object obj) {
        return Float.intBitsToFloat(unsafe.getInt(obj, j));
    }

    @Override
    public void putBoolean(Object obj, long j, boolean z) {
        if (UnsafeAccess.BIG_ENDIAN) {
            // Booleans are written as the byte 1 for true and 0 for false.
            UnsafeAccess.putByteBigEndian(obj, j, z ? (byte) 1 : (byte) 0);
        } else {
            UnsafeAccess.putByteLittleEndian(obj, j, z ? (byte) 1 : (byte) 0);
        }
    }

    @Override
    public void putByte(Object obj, long j, byte b) {
        if (UnsafeAccess.BIG_ENDIAN) {
            UnsafeAccess.putByteBigEndian(obj, j, b);
        } else {
            UnsafeAccess.putByteLittleEndian(obj, j, b);
        }
    }

    @Override
    public void putDouble(Object obj, long j, double d) {
        // Stored via doubleToLongBits, which maps every NaN to one canonical bit pattern.
        unsafe.putLong(obj, j, Double.doubleToLongBits(d));
    }

    @Override
    public void putFloat(Object obj, long j, float f) {
        unsafe.putInt(obj, j, Float.floatToIntBits(f));
    }

    @Override
    public boolean getBoolean(long j, Object obj) {
        if (UnsafeAccess.BIG_ENDIAN) {
            return UnsafeAccess.getBooleanBigEndian(j, obj);
        }
        return UnsafeAccess.getBooleanLittleEndian(j, obj);
    }

    public UnsafeMemoryAccessor(Unsafe unsafe) {
        super(unsafe);
    }
}
