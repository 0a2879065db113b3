/*
 * Per-channel I/O contract keyed by channel id: credit and window queries, byte-array reads,
 * writes and block transfers, and a read-or-write listener.
 */
package app.util;

import java.io.IOException;

public interface ChannelHandler {
    public int getCredit(int channelId);

    public int getWindow(int channelId);

    public void setListener(boolean write, ChannelParameters tc);

    public int readInto(int channelId, byte[] b) throws ChannelException;

    public void writeFrom(int channelId, byte[] b) throws IOException;

    public int transferBlock(int channelId, byte[] src, byte[] dest) throws IOException;
}
