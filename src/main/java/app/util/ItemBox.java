package app.util;

public final class ItemBox extends BoxBase implements BoxWriter {
    public final int maxSize;
    public final int sizeBase;
    public final byte[] codecPrivate;
    public ChildBox child;
    public int sampleCount;
    public byte[] uuid;

    public ItemBox(SmbConfig options, int maxSize) {
        super(options, 11);
        this.maxSize = maxSize;
        this.uuid = EmptyBytes.EMPTY;
        this.sizeBase = options.bufferSize & -8;
        this.codecPrivate = null;
    }

    @Override
    public final void setUuid(byte[] uuid) {
        this.uuid = uuid;
    }

    @Override
    public final int writeEmpty(int i, byte[] dst) {
        return 0;
    }

    @Override
    public final int writeTo(int i, byte[] dst) {
        BoxIo.writeInt2(57, i, dst);
        BoxIo.writeInt(this.maxSize, i + 4, dst);
        byte[] id = this.uuid;
        System.arraycopy(id, 0, dst, i + 8, 16);
        int min = i + 24;
        int lengthPos = i + 28;
        BoxIo.writeInt(0, i + 32, dst);
        int pos = i + 36;
        int sizeLo = i + 40;
        BoxIo.writeInt(this.sizeBase, i + 44, dst);
        BoxIo.writeInt(this.sampleCount, i + 48, dst);
        int end = i + 56;
        if (this.child != null) {
            BoxIo.writeInt(end - this.headerStart, min, dst);
            int childLength = this.child.encode(end, dst);
            BoxIo.writeInt(childLength, lengthPos, dst);
            end += childLength;
        } else {
            BoxIo.writeInt((long) 0, min, dst);
            BoxIo.writeInt((long) 0, lengthPos, dst);
        }
        BoxIo.writeInt((long) 0, pos, dst);
        BoxIo.writeInt((long) 0, sizeLo, dst);
        return end - i;
    }

    @Override
    public final int size() {
        ChildBox childBox = this.child;
        return BoxSizing.align(120 + (childBox != null ? childBox.size() : 0), 0);
    }

    @Override
    public final EntryBase newEntry(ClientContext fileReader) {
        return new CodecEntry(fileReader.getConfig(), this.codecPrivate, this.maxSize);
    }
}
