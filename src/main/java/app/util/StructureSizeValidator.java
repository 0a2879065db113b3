/*
 * Checks the unsigned 16-bit structure-size field at offset i of a packet buffer against the size
 * expected for structureKind and returns that size. Kind 1 expects 2; every other kind expects 4.
 * A mismatch throws PacketException, with a message that depends on the kind.
 */
package app.util;

public final class StructureSizeValidator extends EntryBase {
    public final int structureKind;

    @Override
    public final int checkStructureSize(int i, byte[] bArr) throws PacketException {
        int i2 = this.structureKind;
        if (i2 != 0) {
            if (i2 != 1) {
                if (BoxIo.readUInt16(i, bArr) != 4) {
                    throw new PacketException("Structure size != 4");
                }
            } else {
                if (BoxIo.readUInt16(i, bArr) != 2) {
                    throw new PacketException("Expected structureSize = 2");
                }
                return 2;
            }
        } else if (BoxIo.readUInt16(i, bArr) != 4) {
            throw new PacketException("Structure size is not 4");
        }
        return 4;
    }

    @Override
    public final int readBody(int i, byte[] bArr) {
        int i2 = this.structureKind;
        return 0;
    }

    public StructureSizeValidator(SmbConfig connection, int i) {
        super(connection);
        this.structureKind = i;
    }
}
