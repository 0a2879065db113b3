/*
 * Holds one 64-bit value that is encoded into and decoded from an SMB byte buffer. Eight bytes are
 * used for every type, so encode, decode and size all report 8. The type only picks the toString
 * label: 1 for end-of-file, 2 for an internal index number.
 */
package app.util;

public final class SmbFileInformation implements SmbEncodable, SmbDecodable {

    public final int type;
    public long value;

    /**
     * value stays 0 until decode fills it.
     */
    public SmbFileInformation(int type) {
        this.type = type;
    }

    /**
     * Type 0 with a known value, for encoding; its toString falls back to Object's.
     */
    public SmbFileInformation(long value) {
        this.type = 0;
        this.value = value;
    }

    @Override
    public int encode(int dstIndex, byte[] dst) {
        switch (type) {
            default:
                BoxIo.writeInt64(value, dstIndex, dst);
                return 8;
            case 1:
                BoxIo.writeInt64(value, dstIndex, dst);
                return 8;
        }
    }

    @Override
    public int decode(byte[] buffer, int length, int size) {
        switch (type) {
            default:
                // The length argument serves as the read offset, and size goes unused.
                value = BoxIo.readInt8(length, buffer);
                return 8;
            case 1:
                value = BoxIo.readInt8(length, buffer);
                return 8;
        }
    }

    @Override
    public int size() {
        switch (type) {
            default:
                return 8;
            case 1:
                return 8;
        }
    }

    @Override
    public String toString() {
        // Type 0 and any other unlisted type use Object's toString.
        switch (type) {
            default:
                return super.toString();
            case 1:
                StringBuilder sb = new StringBuilder();
                sb.append("EndOfFileInformation[endOfFile=");
                sb.append(value);
                sb.append("]");
                return sb.toString();
            case 2:
                StringBuilder sb2 = new StringBuilder();
                sb2.append("SmbQueryFileInternalInfo[indexNumber=");
                sb2.append(value);
                sb2.append("]");
                return sb2.toString();
        }
    }
}
