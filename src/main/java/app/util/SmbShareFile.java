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

import lib3c.lib3c_root;

/**
 * A file or folder on an SMB share (NetFolder types 6 "SMB" and 1 "SMB2"), through jcifs-ng.
 * Paths are "smb://" (SMB1 and up) or "smb2://" (SMB2 and up), the server, ":port" when set, and
 * "/share/folder/name". The domain, user and password come from the saved share the file was
 * opened from, else from the saved share of that server that holds the path.
 */
public class SmbShareFile extends FileItem {
    private static CIFSContext smb1Context;
    private static CIFSContext smb2Context;

    public final String path;
    public final boolean smb2;
    // server[:port]
    public final String host;
    // "/share/folder/name", "" for the server itself
    public final String remotePath;
    public NetFolder account;

    public SmbShareFile(String path) {
        if (path.endsWith("/") && path.indexOf('/', path.indexOf("://") + 3) < path.length() - 1)
            path = path.substring(0, path.length() - 1);
        this.path = path;
        this.smb2 = path.startsWith("smb2://");
        String rest = path.substring(path.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        host = slash == -1 ? rest : rest.substring(0, slash);
        remotePath = slash == -1 || slash == rest.length() - 1 ? "" : rest.substring(slash);
        if (remotePath.isEmpty() || remotePath.indexOf('/', 1) == -1) {
            // the server and a share are folders
            fileType = 2;
        }
    }

    public SmbShareFile(String path, NetFolder account) {
        this(path);
        this.account = account;
    }

    /**
     * The path of a saved share: its server, port and path.
     */
    public static String pathOf(NetFolder folder) {
        StringBuilder sb = new StringBuilder(folder.type == 1 ? "smb2://" : "smb://");
        sb.append(folder.server == null ? "" : folder.server.trim());
        if (folder.port != null && !folder.port.trim().isEmpty())
            sb.append(':').append(folder.port.trim());
        String share = folder.path == null ? "" : folder.path.trim();
        while (share.startsWith("/")) share = share.substring(1);
        if (!share.isEmpty()) sb.append('/').append(share);
        return sb.toString();
    }

    /**
     * The saved share whose path holds this one, the longest first; null when none does.
     */
    private NetFolder findAccount() {
        ExplorerDatabase db = new ExplorerDatabase(lib3c_root.getContext(), 2);
        NetFolder[] nets = db.getNets();
        db.close();
        NetFolder found = null;
        String foundPath = null;
        for (NetFolder nf : nets) {
            if (nf.type != 1 && nf.type != 6) continue;
            String root = new SmbShareFile(pathOf(nf)).path;
            if ((path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/"))
                    && (foundPath == null || root.length() > foundPath.length())) {
                found = nf;
                foundPath = root;
            }
        }
        return found;
    }

    private static synchronized CIFSContext context(boolean smb2) throws CIFSException {
        if (smb2 ? smb2Context == null : smb1Context == null) {
            Properties props = new Properties();
            props.setProperty("jcifs.smb.client.minVersion", smb2 ? "SMB202" : "SMB1");
            props.setProperty("jcifs.smb.client.maxVersion", "SMB311");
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
        if (account == null) account = findAccount();
        if (account != null && account.user != null && !account.user.isEmpty()) {
            context = context.withCredentials(new NtlmPasswordAuthenticator(account.domain, account.user, account.password == null ? "" : account.password));
        } else {
            context = context.withGuestCrendentials();
        }
        String url = "smb://" + host + remotePath;
        return new SmbFile(folder || remotePath.isEmpty() ? url + "/" : url, context);
    }

    private SmbFile smbFile() throws Exception {
        return smbFile(fileType == 2);
    }

    private String serverRoot() {
        return path.substring(0, path.length() - remotePath.length());
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        if (remotePath.isEmpty()) return host;
        return remotePath.substring(remotePath.lastIndexOf('/') + 1);
    }

    @Override
    public boolean isNetwork() {
        return true;
    }

    @Override
    public void getType() {
        try {
            fileType = smbFile(false).isDirectory() ? 2 : 3;
        } catch (Exception e) {
            fileType = 3;
        }
    }

    @Override
    public boolean exists() {
        try {
            return smbFile().exists();
        } catch (Exception e) {
            Log.w("3c.files", "Cannot reach " + path + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean canAccess() {
        try {
            SmbFile file = smbFile();
            file.connect();
            return file.exists();
        } catch (Exception e) {
            Log.w("3c.files", "Cannot reach " + path + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public long length() {
        if (cachedSize < 0 && fileType != 2) {
            try {
                cachedSize = smbFile().length();
            } catch (Exception ignored) {
            }
        }
        return cachedSize;
    }

    @Override
    public long lastModified() {
        if (cachedModified < 0) {
            try {
                cachedModified = smbFile().lastModified();
            } catch (Exception ignored) {
            }
        }
        return cachedModified;
    }

    private SmbFile shareRoot() throws Exception {
        int end = remotePath.indexOf('/', 1);
        return new SmbShareFile(serverRoot() + (end == -1 ? remotePath : remotePath.substring(0, end)), account).smbFile(true);
    }

    @Override
    public long getFreeSpace() {
        try {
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
    public ExplorerFile getParent() {
        if (remotePath.isEmpty()) return null;
        return new SmbShareFile(serverRoot() + remotePath.substring(0, remotePath.lastIndexOf('/')), account);
    }

    @Override
    public ExplorerFile[] listFiles(FileEntryFilter filter) {
        ArrayList<ExplorerFile> result = new ArrayList<>();
        try {
            for (SmbFile child : smbFile(true).listFiles()) {
                String name = child.getName();
                boolean folder = name.endsWith("/");
                SmbShareFile item = new SmbShareFile(EmptyBytes.combinePath(path, folder ? name.substring(0, name.length() - 1) : name), account);
                item.fileType = folder ? 2 : 3;
                if (!folder) {
                    item.cachedSize = child.length();
                }
                item.cachedModified = child.lastModified();
                if (filter == null || filter.accept(item, null))
                    result.add(item);
            }
        } catch (Exception e) {
            Log.w("3c.files", "Cannot list " + path + ": " + e.getMessage());
            if (filter != null) filter.onError(e.getMessage());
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
            fileType = 2;
            return true;
        } catch (Exception e) {
            Log.w("3c.files", "Cannot make " + path + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean moveTo(ExplorerFile destination) {
        if (!(destination instanceof SmbShareFile)) return false;
        try {
            SmbFile file = smbFile();
            file.renameTo(((SmbShareFile) destination).smbFile(fileType == 2));
            return true;
        } catch (Exception e) {
            Log.w("3c.files", "Cannot rename " + path + ": " + e.getMessage());
            return false;
        }
    }
}
