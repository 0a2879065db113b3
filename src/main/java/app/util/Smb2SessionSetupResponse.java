/*
 * Parses a response body whose fixed part holds a structure size that must read 9, a 16-bit value
 * kept in version, then a data offset and a data length. The offset counts from headerStart, and
 * the bytes it points at are copied into data. A response whose status is -1073741802 is reported
 * as not complete; any other status defers to the base class.
 */
package app.util;

public final class Smb2SessionSetupResponse extends EntryBase {
    @SuppressWarnings("WeakerAccess")
    public byte[] data;
    public int version;

    public Smb2SessionSetupResponse(SmbConfig connection) {
        super(connection);
    }

    @Override
    public final boolean isComplete() {
        if (status == -1073741802) {
            return false;
        }
        return super.isComplete();
    }

    @Override
    public final int parse(int bufferIndex, byte[] buffer) throws MessageFormatException {
        if (BoxIo.readUInt16(bufferIndex, buffer) != 9) {
            throw new MessageFormatException("Structure size != 9");
        }
        this.version = BoxIo.readUInt16(bufferIndex + 2, buffer);
        int i = BoxIo.readUInt16(bufferIndex + 4, buffer);
        int j = BoxIo.readUInt16(bufferIndex + 6, buffer);
        int end = bufferIndex + 8;
        int start = this.headerStart + i;
        // The length test subtracts instead of adding start and length, so a large length cannot
        // overflow int; with a 100-byte buffer, start 95 and length 10, 10 > 5 and parsing fails.
        if (start < 0 || start > buffer.length || j > buffer.length - start) {
            throw new MessageFormatException("Data offset/length out of range");
        }
        this.data = new byte[j];
        System.arraycopy(buffer, this.headerStart + i, this.data, 0, j);
        // With bufferIndex 64, headerStart 0, offset 72 and length 10 this returns 72+0+10-64=18,
        // that is 8 fixed bytes plus 10 data bytes; padding before the data counts too.
        return this.headerStart + i + j - bufferIndex;
    }

    @Override
    public final int skip(int bufferIndex, byte[] buffer) {
        return 0;
    }

    @Override
    public final void writeTo(OutgoingMessage message) {
        if (this.hasToken) {
            message.setToken(this.token);
        }
        super.writeTo(message);
    }
}
