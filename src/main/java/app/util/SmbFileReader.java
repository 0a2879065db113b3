/*
 * Reads bytes from an open file on a remote share through positional read requests. The
 * constructor also builds a ShareWriter bound to the same share, file id and UNC path and keeps it
 * in fileHandle. readAt sends one read request per call and copies the reply into the caller's
 * buffer.
 */
package app.util;

public final class SmbFileReader extends ShareEntry {
    public final ShareWriter fileHandle;

    public SmbFileReader(FileHandleId fileId, DiskShareConnection share, SharePath client) {
        super(fileId, share, client);
        // reading the static field makes sure the writer class is initialised
        Object init = ShareWriter.DEFAULT;
        String uncPath = client.toUncPath();
        ShareWriter writer = new ShareWriter();
        writer.share = share;
        writer.fileId = fileId;
        writer.path = uncPath;
        this.fileHandle = writer;
    }

    public final int readAt(long position, byte[] buffer, int offset, int length) {
        ShareConnection share = this.share;
        ProtocolDialect dialect = share.dialect;
        long sessionId = share.sessionId;
        long treeId = share.treeId;
        // One request asks for at most share.readBufferSize bytes. E.g. asking for 1048576 with a
        // buffer size of 65536 returns at most 65536, so larger reads take several calls.
        ReadResponse response = (ReadResponse) ShareConnection.receive(share.send(new ReadRequest(dialect, this.fileId, sessionId, treeId, position, Math.min(length, share.readBufferSize))), "Read", this.fileId, ShareConnection.READ_STATUS, share.readTimeout);
        // 0xC0000011: end of file
        if (((PacketHeader) response.header).status == 3221225489L) {
            return -1;
        }
        // Copies no more than the reply holds or the caller asked for; the caller's buffer needs
        // room from offset for that many bytes.
        length = Math.min(length, response.data.length);
        System.arraycopy(response.data, 0, buffer, offset, length);
        return length;
    }

    @Override
    public final String toString() {
        return "File{fileId=" + this.fileId + ", fileName='" + this.path.toUncPath() + '\'' + '}';
    }
}
