/*
 * Passes every write and flush straight to out, the stream that feeds the upload held by uploader.
 * Closing finishes that upload, copies the size and server modification time from the returned
 * metadata onto file, and closes the uploader in every case. A Dropbox error comes out of close as
 * an IOException.
 */
package app.util;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadUploader;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the body of a Dropbox upload. Closing it finishes the upload and caches the new size and
 * time on the file.
 */
public class DropboxOutputStream extends OutputStream {
    public DropboxFile file;
    public OutputStream out;
    public UploadUploader uploader;

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // The uploader field is cleared before finishing, so a second close returns at once
        // instead of finishing the same upload again.
        UploadUploader current = uploader;
        if (current == null)
            return;
        uploader = null;
        try {
            FileMetadata metadata = current.finish();
            file.fileType = 3;
            file.cachedSize = metadata.getSize();
            file.cachedModified = metadata.getServerModified().getTime();
        } catch (DbxException e) {
            throw new IOException(e);
        } finally {
            current.close();
        }
    }
}
