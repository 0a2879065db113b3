package app.util;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;

/**
 * A file or folder on an SMB share (NetFolder types 6 "SMB" and 1 "SMB2"), through jcifs-ng.
 * Paths are "smb://" (SMB1 and up) or "smb2://" (SMB2 and up), the server, ":port" when set, and
 * "/share/folder/name". The domain, user and password come from the saved share the file was
 * opened from, else from the saved share of that server that holds the path.
 */
public class SmbShareFile extends NetShareFile {
    private static CIFSContext smb1Context;
    private static CIFSContext smb2Context;

    public final boolean smb2;

    public SmbShareFile(String path, NetFolder account) {
        super(path, account);
        this.smb2 = path.startsWith("smb2://");
        if (remotePath.indexOf('/', 1) == -1) {
            // the server and a share are folders
            fileType = 2;
        }
    }

    @Override
    protected NetShareFile sibling(String path) {
        return new SmbShareFile(path, account);
    }

    /**
     * Synchronized so that concurrent first calls build only one context of each kind.
     */
    private static synchronized CIFSContext context(boolean smb2) throws CIFSException {
        if (smb2 ? smb2Context == null : smb1Context == null) {
            Properties props = new Properties();
            props.setProperty("jcifs.smb.client.minVersion", smb2 ? "SMB202" : "SMB1");
            props.setProperty("jcifs.smb.client.maxVersion", "SMB311");
            // Both timeouts are in milliseconds.
            props.setProperty("jcifs.smb.client.responseTimeout", "20000");
            props.setProperty("jcifs.smb.client.connTimeout", "15000");
            // Server names resolve through DNS alone: no NetBIOS broadcasts on the network.
            props.setProperty("jcifs.resolveOrder", "DNS");
            CIFSContext context = new BaseContext(new PropertyConfiguration(props));
            if (smb2) smb2Context = context; else smb1Context = context;
        }
        return smb2 ? smb2Context : smb1Context;
    }

    /**
     * The client's handle on this file; folders end with "/".
     */
    public SmbFile smbFile(boolean folder) throws Exception {
        CIFSContext context = context(smb2);
        NetFolder account = account();
        // An empty or missing user switches to guest credentials, and a null password is sent as
        // "".
        if (account != null && account.user != null && !account.user.isEmpty()) {
            context = context.withCredentials(new NtlmPasswordAuthenticator(account.domain, account.user, account.password == null ? "" : account.password));
        } else {
            context = context.withGuestCrendentials();
        }
        String url = "smb://" + host + remotePath;
        // jcifs expects folder URLs to end with "/". An empty remotePath is the server root, so it
        // also gets the slash.
        return new SmbFile(folder || remotePath.isEmpty() ? url + "/" : url, context);
    }

    private SmbFile smbFile() throws Exception {
        // Uses the cached fileType, so a file that stat has not yet marked as a folder is
        // addressed without the slash.
        return smbFile(fileType == 2);
    }

    @Override
    protected boolean stat() {
        try {
            SmbFile file = smbFile();
            if (!file.exists()) return false;
            // Type 2 is a folder and 3 is a file; only files get a cached size.
            fileType = file.isDirectory() ? 2 : 3;
            if (fileType == 3) cachedSize = file.length();
            cachedModified = file.lastModified();
            return true;
        } catch (Exception e) {
            Log.w("3c.files", "Cannot reach " + path + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean canAccess() {
        try {
            SmbFile file = smbFile();
            // connect forces a round trip to the server, so a failed login or an unreachable host
            // shows up as false.
            file.connect();
            return file.exists();
        } catch (Exception e) {
            Log.w("3c.files", "Cannot reach " + path + ": " + e.getMessage());
            return false;
        }
    }

    private SmbFile shareRoot() throws Exception {
        int end = remotePath.indexOf('/', 1);
        // Keeps only the first path segment: "/docs/a/b.txt" gives end = 5 and addresses "/docs"
        // on the same server.
        return new SmbShareFile(serverRoot() + (end == -1 ? remotePath : remotePath.substring(0, end)), account).smbFile(true);
    }

    @Override
    public long getFreeSpace() {
        try {
            // Bytes are divided by 1024. A failure returns 0, which looks the same as a full disk.
            return shareRoot().getDiskFreeSpace() / 1024;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public long getUsedSpace() {
        try {
            // the length of a share is the size of its disk
            SmbFile share = shareRoot();
            return (share.length() - share.getDiskFreeSpace()) / 1024;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public ExplorerFile[] listFiles(FileEntryFilter filter) {
        ArrayList<ExplorerFile> result = new ArrayList<>();
        try {
            for (SmbFile child : smbFile(true).listFiles()) {
                String name = child.getName();
                // jcifs marks folder names with a trailing "/". It is stripped before building the
                // child path and used to set the type.
                boolean folder = name.endsWith("/");
                SmbShareFile item = new SmbShareFile(PathUtils.combinePath(path, folder ? name.substring(0, name.length() - 1) : name), account);
                item.fileType = folder ? 2 : 3;
                if (!folder) {
                    item.cachedSize = child.length();
                }
                item.cachedModified = child.lastModified();
                // The entry gets its type, size and time here, so listed children need no stat
                // call of their own.
                if (filter == null || filter.accept(item, null))
                    result.add(item);
            }
        } catch (Exception e) {
            Log.w("3c.files", "Cannot list " + path + ": " + e.getMessage());
            if (filter != null) filter.onError(e.getMessage());
            // On failure the filter's onError is told first, then null is returned rather than an
            // empty array.
            return null;
        }
        return result.toArray(new ExplorerFile[0]);
    }

    @Override
    public InputStream openStream() {
        try {
            return smbFile(false).getInputStream();
        } catch (Exception e) {
            Log.w("3c.files", "Cannot read " + path + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public OutputStream openOutputStream() {
        try {
            return smbFile(false).getOutputStream();
        } catch (Exception e) {
            Log.w("3c.files", "Cannot write " + path + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean delete() {
        try {
            SmbFile file = smbFile();
            file.delete();
            // Success is judged by asking the server again whether the file still exists.
            return !file.exists();
        } catch (Exception e) {
            Log.w("3c.files", "Cannot delete " + path + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean makeDirectory(boolean recursive) {
        try {
            SmbFile file = smbFile(true);
            if (recursive) file.mkdirs(); else file.mkdir();
            // Marking the entry as a folder makes later smbFile() calls add the trailing slash.
            fileType = 2;
            return true;
        } catch (Exception e) {
            Log.w("3c.files", "Cannot make " + path + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean moveTo(ExplorerFile destination) {
        // Only another SMB entry can be a destination; any other type returns false without
        // trying.
        if (!(destination instanceof SmbShareFile)) return false;
        try {
            SmbFile file = smbFile();
            // The destination handle uses this file's type, so a folder is renamed to a folder
            // URL.
            file.renameTo(((SmbShareFile) destination).smbFile(fileType == 2));
            return true;
        } catch (Exception e) {
            Log.w("3c.files", "Cannot rename " + path + ": " + e.getMessage());
            return false;
        }
    }
}
