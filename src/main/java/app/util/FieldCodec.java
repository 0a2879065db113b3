/*
 * Reads and writes one of three fixed-layout file information records, chosen by kind. Kind 0 is a
 * single unsigned 32-bit count and kind 1 a single 64-bit value. Every other kind holds four
 * timestamps, a 32-bit attributes word and four reserved bytes. infoClass reports the class number
 * for the kind, read decodes from a DataBuffer using its endianness, and write passes the same
 * fields to out in the same order.
 */
package app.util;

public final class FieldCodec implements InfoReader, InfoWriter {
    public final int kind;

    public FieldCodec(int kind) {
        this.kind = kind;
    }

    @Override
    public final int infoClass() {
        // Kind 0 maps to 16, kind 1 to 19, and any other kind, negative ones included, to 4; the
        // same kind picks the layout in read and write.
        switch (this.kind) {
            case 0:
                return 16;
            case 1:
                return 19;
            default:
                return 4;
        }
    }

    @Override
    public final FileInfo read(DataBuffer buffer) throws DataBufferException {
        switch (this.kind) {
            case 0:
                // The unsigned 32-bit value is narrowed to int, so values above 2147483647 wrap to
                // negative counts, e.g. 4294967295 becomes -1.
                int intValue = (int) buffer.endianness.readUInt32(buffer);
                ValueHolder valueHolder = new ValueHolder();
                valueHolder.count = intValue;
                return valueHolder;
            case 1:
                long value = buffer.endianness.readLong(buffer);
                LongValueInfo longValueInfo = new LongValueInfo();
                longValueInfo.value = value;
                return longValueInfo;
            default:
                // Creation, last access, last write and change times are read back to back, and
                // write uses this same order.
                FileTimestamp creation = FileTimestamp.readTime(buffer);
                FileTimestamp lastAccess = FileTimestamp.readTime(buffer);
                FileTimestamp lastWrite = FileTimestamp.readTime(buffer);
                FileTimestamp change = FileTimestamp.readTime(buffer);
                long attributes = buffer.endianness.readUInt32(buffer);
                // four reserved bytes follow the attributes
                buffer.skip(4);
                return new TimestampsInfo(creation, lastAccess, lastWrite, change, attributes);
        }
    }

    @Override
    public final void write(SettableFileInfo info, com.hierynomus.smb.a out) {
        switch (this.kind) {
            case 0:
                // Masking with 4294967295L widens the int back to its unsigned value, so a count
                // of -1 is written as 4294967295, undoing the narrowing in read.
                out.l(((ValueHolder) info).count & 4294967295L);
                return;
            case 1:
                out.g(((LongValueInfo) info).value);
                return;
            default:
                TimestampsInfo timestampsInfo = (TimestampsInfo) info;
                FileTimestamp.writeTime(timestampsInfo.creationTime, out);
                FileTimestamp.writeTime(timestampsInfo.lastAccessTime, out);
                FileTimestamp.writeTime(timestampsInfo.lastWriteTime, out);
                FileTimestamp.writeTime(timestampsInfo.changeTime, out);
                out.l(timestampsInfo.attributes);
                // The zero pairs with the four reserved bytes that read skips.
                out.l(0L);
                return;
        }
    }
}
