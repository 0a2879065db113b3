/*
 * Writes a request body into a byte array at a given offset and supplies a
 * Smb2SessionSetupResponse to read the reply. writeTo lays out the fixed fields, fills in the
 * payload offset last, then adds padding and the payload.
 */
package app.util;

public final class Smb2SessionSetupRequest extends BoxBase {
    public final int type;
    public final int value;
    public final long timestamp;
    public final byte[] payload;

    public Smb2SessionSetupRequest(final ClientContext source, int type, int value, long timestamp, final byte[] payload) {
        super(source.getConfig(), 1);
        this.type = type;
        this.value = value;
        this.timestamp = timestamp;
        this.payload = payload;
    }

    @Override
    public final boolean skipEmpty(final BoxSizing sizing) {
        // The id is set to -1 before the base class runs its check.
        sizing.setId(-1L);

        return super.skipEmpty(sizing);
    }

    @Override
    public final int writeNone(final int n, final byte[] array) {
        return 0;
    }

    @Override
    public final int writeTo(int n, final byte[] array) {
        // This local constant is written as the first two bytes. It is separate from the timestamp
        // field, which is written further down.
        final long timestamp = 25L;

        final int n2 = n;
        BoxIo.writeInt2(timestamp, n2, array);
        final int n3 = n + 2;

        array[n3] = 0;
        final int n4 = n3 + 1;

        array[n4] = (byte)this.type;
        final int n5 = n4 + 1;

        BoxIo.writeInt(this.value, n5, array);
        final int n6 = n5 + 4;

        BoxIo.writeInt(0L, n6, array);
        final int n7 = n6 + 4;

        int n8;
        if (this.payload != null) {
            n8 = this.payload.length;
        }
        else {
            n8 = 0;
        }

        // The two bytes at n7 are skipped here and filled with the payload offset once that offset
        // is known.
        final int n9 = n7 + 2;
        BoxIo.writeInt2(n8, n9, array);
        final int n10 = n9 + 2;

        BoxIo.writeInt64(this.timestamp, n10, array);
        final int d = n10 + 8;

        // offset of the payload, relative to the header start
        BoxIo.writeInt2(d - super.headerStart, n7, array);

        final int n11 = d;
        // Padding goes between the fixed fields and the payload, and it counts in the returned
        // length.
        int n12 = n11 + super.padding(n11);

        if (this.payload != null) {
            System.arraycopy(this.payload, 0, array, n12, this.payload.length);
            n12 += this.payload.length;
        }
        // The return value is the total number of bytes written from n, including padding and
        // payload.
        n = n12 - n;
        return n;
    }

    @Override
    public final int size() {
        int length;
        if (this.payload != null) {
            length = this.payload.length;
        }
        else {
            length = 0;
        }
        // The payload length is added to 24 and to 64, and the sum is aligned through
        // BoxSizing.alignSize.
        return BoxSizing.alignSize(24 + length + 64, 0);
    }

    @Override
    public final EntryBase createWriter(final ClientContext byteSource) {
        return new Smb2SessionSetupResponse(byteSource.getConfig());
    }
}
