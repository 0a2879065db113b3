/*
 * Turns writes into a new Drive file. Bytes go into a pipe whose reading end is the media content
 * of a files().create request run on a background thread started by the constructor. close()
 * closes the writing end, which ends the content, waits for the request to finish and rethrows any
 * failure of it as an IOException. A write blocks while the 64 KiB pipe buffer is full, until the
 * upload thread drains it.
 */
package app.util;

import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URLConnection;
import java.util.Collections;

/**
 * Uploads what is written as a new Drive file: a thread sends the bytes as they come (one
 * multipart request), and close() waits for it to end.
 */
public class DriveUploadStream extends OutputStream {
    private final PipedOutputStream out = new PipedOutputStream();
    private final Thread upload;
    private Exception error;

    public DriveUploadStream(final Drive.Files files, String parentId, String name) throws IOException {
        final PipedInputStream in = new PipedInputStream(out, 65536);
        final File metadata = new File().setName(name);
        // Files at the top level get no parents list, which Drive places in the root.
        if (parentId != null && !parentId.equals("root")) {
            metadata.setParents(Collections.singletonList(parentId));
        }
        // The MIME type is guessed from the name's extension, so "notes.txt" gives "text/plain";
        // an unknown extension falls back to "application/octet-stream".
        String type = URLConnection.guessContentTypeFromName(name);
        final InputStreamContent content = new InputStreamContent(type != null ? type : "application/octet-stream", in);
        upload = new Thread(() -> {
            try {
                Drive.Files.Create create = files.create(metadata, content);
                // Direct upload sends the metadata and all content in one request instead of
                // resumable chunks.
                create.getMediaHttpUploader().setDirectUploadEnabled(true);
                create.execute();
            } catch (Exception e) {
                error = e;
            } finally {
                try {
                    // Closing the reading end when the request ends, also on failure, makes
                    // further writes throw instead of blocking on a pipe nobody reads.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        });
        upload.start();
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        out.close();
        try {
            upload.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // error is read only after join, so the value the upload thread set is visible here.
        if (error != null) {
            throw new IOException(error);
        }
    }
}
