/*
 * SMB write response that decodes only its parameter words, which hold the written count; its byte
 * sections and write methods do nothing and report zero bytes.
 */
package app.util;

final public
class SmbWriteResponse extends SmbMessage {
public
    long       count;

    @Override
	public final int readParameterWords ( int start,  byte[] buffer) {
        // Masking with 0xFFFF keeps the count in the range 0 to 65535 whatever sign readInt2
        // returns.
        count = SmbMessage.readInt2(start, buffer) & 0xFFFF;
        return 8;
    }

    @Override
    public final int writeBytes ( final int bufferIndex,  final byte[] buffer) {
        return 0;
    }

    @Override
    public final int readBytes ( final int bufferIndex,  final byte[] buffer) {
        return 0;
    }

    @Override
    public final int writeParameterWords ( final int bufferIndex,  final byte[] buffer) {
        return 0;
    }

    @Override
    public final String toString() {
        return "SmbComWriteResponse[" + super.toString() + ",count=" + count + "]";
    }

}
