/*
 * Adapts a SeekableStream to MediaDataSource: each readAt seeks the stream and then reads from
 * there, and getSize reports the size passed in.
 */
package app.util;

import android.media.MediaDataSource;

import java.io.IOException;

/**
 * Media reads served from a seekable stream (API 23+).
 */
public class RangeDataSource extends MediaDataSource {
    public final SeekableStream stream;
    public final long size;

    public RangeDataSource(SeekableStream stream, long size) {
        this.stream = stream;
        this.size = size;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int count) throws IOException {
        // A position at or past the given size reports end of data (-1) without touching the
        // stream.
        if (position >= size) return -1;
        stream.seek(position);
        return stream.read(buffer, offset, count);
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
