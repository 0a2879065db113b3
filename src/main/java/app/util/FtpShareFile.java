/*
 * Gives entries of an FTP or FTPS share their file operations. Each operation calls connect for a
 * logged-in, passive, binary session, does its work and closes that session in a finally block. A
 * read or write stream instead keeps its session until the stream is closed. Lookups store the
 * type (2 for a folder, 3 otherwise), size and time found in the parent's listing, and listFiles
 * sets each child's fields the same way. Failures are logged and returned as null or false.
 */
package app.util;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A file or folder on an FTP share (NetFolder type 2), FTPS (explicit TLS) when the share is secure,
 * through commons-net. Each call opens its own connection; a stream keeps its own until closed.
 */
public class FtpShareFile extends NetShareFile {
    public FtpShareFile(String path, NetFolder account) {
        super(path, account);
    }

    @Override
    protected NetShareFile sibling(String path) {
        return new FtpShareFile(path, account);
    }

    /**
     * The greeting reply is checked before login, FTPS protection is set after login, and passive
     * binary mode comes last. With no user it logs in as anonymous with an empty password, and any
     * failure closes the half-open client before rethrowing.
     */
    private FTPClient connect() throws IOException {
        FTPClient ftp = scheme.equals("ftps") ? new FTPSClient(false) : new FTPClient();
        ftp.setConnectTimeout(15000);
        ftp.setDefaultTimeout(20000);
        ftp.connect(server(), port(21));
        try {
            String user = user();
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())
                    || !ftp.login(user == null ? "anonymous" : user, user == null ? "" : password())) {
                throw new IOException(ftp.getReplyString());
            }
            // PBSZ 0 and PROT P encrypt the data connections as well as the control channel.
            if (ftp instanceof FTPSClient) {
                ((FTPSClient) ftp).execPBSZ(0);
                ((FTPSClient) ftp).execPROT("P");
            }
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            return ftp;
        } catch (IOException e) {
            close(ftp);
            throw e;
        }
    }

    /**
     * Errors are ignored so that a failed logout still reaches disconnect.
     */
    private static void close(FTPClient ftp) {
        try {
            if (ftp.isConnected()) ftp.logout();
        } catch (IOException ignored) {
        }
        try {
            ftp.disconnect();
        } catch (IOException ignored) {
        }
    }

    /** This file's entry in its parent's listing, null when it is not there. */
    private FTPFile stat(FTPClient ftp) throws IOException {
        String name = getName();
        // The parent folder is listed and the entry is matched by exact name, which also refreshes
        // the cached type, size and time.
        for (FTPFile entry : ftp.listFiles(((NetShareFile) getParent()).remote())) {
            if (entry != null && name.equals(entry.getName())) {
                fileType = entry.isDirectory() ? 2 : 3;
                if (entry.isFile()) cachedSize = entry.getSize();
                if (entry.getTimestamp() != null) cachedModified = entry.getTimestamp().getTimeInMillis();
                return entry;
            }
        }
        return null;
    }

    @Override
    protected boolean stat() {
        // The share root has no parent listing to search, so reachability stands in for existence.
        if (remotePath.isEmpty()) return canAccess();
        FTPClient ftp = null;
        try {
            ftp = connect();
            return stat(ftp) != null;
        } catch (IOException e) {
            Log.w("3c.files", "Cannot reach " + path + ": " + e.getMessage());
            return false;
        } finally {
            if (ftp != null) close(ftp);
        }
    }

    @Override
    public boolean canAccess() {
        FTPClient ftp = null;
        try {
            ftp = connect();
            // The root needs only a login, a folder must be enterable, and a file must show up in
            // its parent's listing.
            return remotePath.isEmpty() || ftp.changeWorkingDirectory(remotePath) || stat(ftp) != null;
        } catch (IOException e) {
            Log.w("3c.files", "Cannot reach " + path + ": " + e.getMessage());
            return false;
        } finally {
            if (ftp != null) close(ftp);
        }
    }

    @Override
    public ExplorerFile[] listFiles(FileEntryFilter filter) {
        ArrayList<ExplorerFile> result = new ArrayList<>();
        FTPClient ftp = null;
        try {
            ftp = connect();
            // The listing is taken of the working directory, so the folder is entered first;
            // failing to enter it counts as a listing error.
            if (!ftp.changeWorkingDirectory(remote())) throw new IOException(ftp.getReplyString());
            for (FTPFile entry : ftp.listFiles()) {
                if (entry == null || entry.getName().equals(".") || entry.getName().equals("..")) continue;
                FtpShareFile item = new FtpShareFile(PathUtils.combinePath(path, entry.getName()), account);
                item.fileType = entry.isDirectory() ? 2 : 3;
                if (entry.isFile()) item.cachedSize = entry.getSize();
                if (entry.getTimestamp() != null) item.cachedModified = entry.getTimestamp().getTimeInMillis();
                if (filter == null || filter.accept(item, null)) result.add(item);
            }
        } catch (IOException e) {
            Log.w("3c.files", "Cannot list " + path + ": " + e.getMessage());
            if (filter != null) filter.onError(e.getMessage());
            // Returning null rather than an empty array lets callers tell an unreadable folder
            // from an empty one.
            return null;
        } finally {
            if (ftp != null) close(ftp);
        }
        return result.toArray(new ExplorerFile[0]);
    }

    @Override
    public InputStream openStream() {
        try {
            final FTPClient ftp = connect();
            // A null stream means the server refused the transfer, and the reply string holds the
            // reason.
            InputStream in = ftp.retrieveFileStream(remotePath);
            if (in == null) {
                Log.w("3c.files", "Cannot read " + path + ": " + ftp.getReplyString());
                close(ftp);
                return null;
            }
            return new FilterInputStream(in) {
                @Override
                public void close() throws IOException {
                    // The data stream must close before completePendingCommand reads the
                    // transfer's final reply; the finally drops the session even if either step
                    // throws.
                    try {
                        super.close();
                        ftp.completePendingCommand();
                    } finally {
                        FtpShareFile.close(ftp);
                    }
                }
            };
        } catch (IOException e) {
            Log.w("3c.files", "Cannot read " + path + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public OutputStream openOutputStream() {
        try {
            final FTPClient ftp = connect();
            OutputStream out = ftp.storeFileStream(remotePath);
            if (out == null) {
                Log.w("3c.files", "Cannot write " + path + ": " + ftp.getReplyString());
                close(ftp);
                return null;
            }
            // The cached size is reset because the write replaces the file's contents.
            cachedSize = -1;
            return new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                        // Unlike the read stream, a failed final reply is thrown here, so the
                        // caller learns that the upload did not complete.
                        if (!ftp.completePendingCommand()) throw new IOException(ftp.getReplyString());
                    } finally {
                        FtpShareFile.close(ftp);
                    }
                }
            };
        } catch (IOException e) {
            Log.w("3c.files", "Cannot write " + path + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean delete() {
        FTPClient ftp = null;
        try {
            ftp = connect();
            // A file is removed with DELE, and when that fails the path is tried as a directory.
            return ftp.deleteFile(remotePath) || ftp.removeDirectory(remotePath);
        } catch (IOException e) {
            Log.w("3c.files", "Cannot delete " + path + ": " + e.getMessage());
            return false;
        } finally {
            if (ftp != null) close(ftp);
        }
    }

    @Override
    public boolean makeDirectory(boolean recursive) {
        FTPClient ftp = null;
        try {
            ftp = connect();
            // Missing ancestors are made first, each with its own connection. For example, making
            // /a/b/c when only /a exists finds that /a/b cannot be entered, so /a/b is made, then
            // /a/b/c.
            if (recursive) {
                ExplorerFile parent = getParent();
                if (parent != null && !ftp.changeWorkingDirectory(((NetShareFile) parent).remote())) {
                    parent.makeDirectory(true);
                }
            }
            // An existing folder counts as success: MKD fails, but the folder can be entered.
            boolean made = ftp.makeDirectory(remotePath) || ftp.changeWorkingDirectory(remotePath);
            if (made) fileType = 2;
            return made;
        } catch (IOException e) {
            Log.w("3c.files", "Cannot make " + path + ": " + e.getMessage());
            return false;
        } finally {
            if (ftp != null) close(ftp);
        }
    }

    @Override
    public boolean moveTo(ExplorerFile destination) {
        // A rename works only within one server, so any other destination gets false.
        if (!(destination instanceof FtpShareFile) || !((FtpShareFile) destination).host.equals(host)) return false;
        FTPClient ftp = null;
        try {
            ftp = connect();
            return ftp.rename(remotePath, ((FtpShareFile) destination).remotePath);
        } catch (IOException e) {
            Log.w("3c.files", "Cannot rename " + path + ": " + e.getMessage());
            return false;
        } finally {
            if (ftp != null) close(ftp);
        }
    }
}
