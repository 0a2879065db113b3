/*
 * Copies data into an output stream on its own thread, either the content of a FileItem or an
 * InputStream handed in directly. It reads in 64 KiB chunks until end of stream or until the
 * cancellation signal is set, then closes both streams whatever happened. The progress argument is
 * accepted but not stored.
 */
package app.util;

import android.os.CancellationSignal;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file or a stream into an output (a pipe handed to another app), then closes both.
 */
public class DocumentCopyThread extends Thread {
    public final FileItem file;
    public InputStream input;
    public final OutputStream output;
    public final CancellationSignal signal;

    public DocumentCopyThread(FileItem file, OutputStream output, CancellationSignal signal, Object progress) {
        this.file = file;
        this.output = output;
        this.signal = signal;
    }

    public DocumentCopyThread(InputStream input, OutputStream output, CancellationSignal signal, Object progress) {
        this.file = null;
        this.input = input;
        this.output = output;
        this.signal = signal;
    }

    @Override
    public void run() {
        try {
            // With the FileItem constructor the stream is opened here on the copy thread, not in
            // the caller; if it cannot be opened nothing is copied but the output is still closed.
            if (input == null && file != null) input = file.openStream();
            if (input != null) {
                byte[] buffer = new byte[65536];
                int count;
                // Cancellation is checked before each read, so a cancel stops the copy after at
                // most one more 64 KiB chunk.
                while ((signal == null || !signal.isCanceled()) && (count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
        } catch (IOException e) {
            Log.w("3c.files", "Copy to pipe stopped: " + e.getMessage());
        } finally {
            try {
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
            try {
                // Closing the output even after an error or a cancel lets the reading side see end
                // of stream instead of waiting.
                output.close();
            } catch (IOException ignored) {
            }
        }
    }
}
