/*
 * Decodes allocation unit counts and sector geometry from a byte buffer and multiplies them into a
 * total size.
 */
package app.util;

public final class SmbAllocationInfo implements FileSystemInformation, AllocationInfo, BufferDecodable
{
    public long allocationUnits;
    public long freeUnits;
    public int sectorsPerAllocation;
    public int bytesPerSector;

    @Override
    public final int readFrom(byte[] buffer, int bufferIndex, int len)
    {
        final int start = bufferIndex;
        allocationUnits = BoxIo.readInt8(bufferIndex, buffer); bufferIndex += 8;
        // Eight extra bytes are skipped after the free count, so the fields sit at offsets 0, 8,
        // 24 and 28, and readFrom returns 32.
        freeUnits = BoxIo.readInt8(bufferIndex, buffer); bufferIndex += 16;
        sectorsPerAllocation = BoxIo.readInt4(bufferIndex, buffer); bufferIndex += 4;
        bytesPerSector = BoxIo.readInt4(bufferIndex, buffer); bufferIndex += 4;
        return bufferIndex - start;
    }

    @Override
    public final long getTotalSize()
    {
        // The product stays long because allocationUnits is long and the multiplication runs left
        // to right. For example, 1000 units × 8 sectors × 512 bytes gives 4,096,000.
        return allocationUnits * sectorsPerAllocation * bytesPerSector;
    }

    @Override
    public final String toString()
    {
        return "SmbInfoAllocation[alloc=" + allocationUnits + ",free=" + freeUnits + ",sectPerAlloc=" + sectorsPerAllocation + ",bytesPerSect=" + bytesPerSector + "]";
    }
}
