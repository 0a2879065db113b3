/*
 * Wraps a byte array passed through ArrayCopier.copy, giving the base 0 and false.
 */
package app.util;

public final class ByteArrayPacket extends ValueBase {
    public final byte[] bytes;

    public ByteArrayPacket(final byte[] array) {
        super(0, false);
        this.bytes = ArrayCopier.copy(array);
    }
}
