/*
 * Box with a fixed 40-byte layout written by writeBox: two flag bytes, a size derived from the
 * config, and 16 payload bytes, with no children.
 */
package app.util;

public final class FixedLengthRecord extends BoxBase implements BoxWriter {

    public final int size;
    public byte[] payloadBytes;
    public byte flagsA;
    public byte flagsB;

    public FixedLengthRecord(SmbConfig config) {
        super(config, 16);

        byte[] emptyArray = EmptyBytes.EMPTY;

        // Smaller of maxPayload and mtuLimit, less 72, rounded down to a multiple of 8: for a
        // minimum of 1500, 1500 - 72 = 1428, and 1428 & ~7 = 1424.
        size = (Math.min(config.maxPayload, config.mtuLimit) - 9 * 8) & ~7;
        payloadBytes = emptyArray;
    }

    @Override
    public EntryBase createEntry(ByteInput byteSource) {
        return new FixedLengthEntry(byteSource.getBytes(), this.flagsA, this.flagsB);
    }

    @Override
    public int size() {
        return BoxSizing.computeSize(104, 0);
    }

    @Override
    public void setPayloadBytes(byte[] payloadBytes) {
        this.payloadBytes = payloadBytes;
    }

    @Override
    public int writeBox(int offset, byte[] buffer) {
        int start = offset;
        BoxIo.writeInt2(41, offset, buffer);
        int flagsAIndex = start + 2;
        buffer[flagsAIndex] = this.flagsA;
        int flagsBIndex = start + 3;
        buffer[flagsBIndex] = this.flagsB;
        BoxIo.writeInt(this.size, start + 4, buffer);
        BoxIo.writeInt((long) 0, start + 16, buffer);
        BoxIo.writeInt((long) 0, start + 20, buffer);
        // payloadBytes needs at least 16 bytes here and buffer at least offset + 40, or
        // System.arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(this.payloadBytes, 0, buffer, start + 24, 16);
        BoxIo.writeInt2(0, start + 8, buffer);
        BoxIo.writeInt((long) 0, start + 12, buffer);
        return (start + 40) - offset;
    }

    @Override
    public int writeChildren(int offset, byte[] buffer) {
        return 0;
    }
}
