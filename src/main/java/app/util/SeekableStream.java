/*
 * Exposes a read-only RandomAccessFile as an InputStream that can also seek.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A stream that can be positioned, on a local file.
 */
public class SeekableStream extends InputStream {
    public final RandomAccessFile file;

    public SeekableStream(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
    }

    public void seek(long position) throws IOException {
        file.seek(position);
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        return file.read(buffer, offset, count);
    }

    @Override
    public long skip(long count) throws IOException {
        long position = file.getFilePointer();
        // Negative counts skip nothing and the target is clamped to the file length, so the return
        // value is the number of bytes actually passed. For example, skipping 100 from position
        // 950 in a 1000-byte file gives 50.
        long target = Math.min(file.length(), position + Math.max(0, count));
        file.seek(target);
        return target - position;
    }

    @Override
    public int available() throws IOException {
        // Gives the remaining bytes, capped at Integer.MAX_VALUE so that files over 2 GiB do not
        // overflow the int.
        return (int) Math.min(Integer.MAX_VALUE, file.length() - file.getFilePointer());
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
