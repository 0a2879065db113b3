/*
 * Answers size queries with the fixed size given to the constructor. Each read seeks the stream to
 * the requested offset and fills the buffer from there. On release it closes the stream and quits
 * the HandlerThread it was given.
 */
package util;

import android.os.HandlerThread;
import android.os.ProxyFileDescriptorCallback;
import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.IOException;

import app.util.SeekableStream;

/**
 * Serves reads on a proxy file descriptor from a seekable stream.
 */
public class SeekableProxyCallback extends ProxyFileDescriptorCallback {
    public final SeekableStream stream;
    public final long size;
    public final HandlerThread thread;

    public SeekableProxyCallback(SeekableStream stream, long size, HandlerThread thread) {
        this.stream = stream;
        this.size = size;
        this.thread = thread;
    }

    @Override
    public long onGetSize() {
        return size;
    }

    @Override
    public int onRead(long offset, int count, byte[] data) throws ErrnoException {
        try {
            // Seeks on every call because reads may arrive at any offset, not in sequence.
            stream.seek(offset);
            int total = 0;
            // One stream.read may return fewer bytes than asked. Example: count 8192 served as
            // 4096 + 4096 returns 8192, and a -1 after 3000 bytes returns 3000.
            while (total < count) {
                int read = stream.read(data, total, count - total);
                if (read == -1) break;
                total += read;
            }
            return total;
        } catch (IOException e) {
            // Any IOException from seek or read is reported to the reader as the errno EIO.
            throw new ErrnoException("onRead", OsConstants.EIO);
        }
    }

    @Override
    public void onRelease() {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
        // quitSafely lets messages already queued on the thread finish before its looper stops.
        thread.quitSafely();
    }
}
