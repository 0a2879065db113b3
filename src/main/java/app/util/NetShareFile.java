package app.util;

import lib3c.lib3c_root;

/**
 * A file or folder on an FTP, WebDAV or NFS share (NetFolder types 2 "FTP", 3 "WEB", 7 "NFS"), or
 * on an SMB share (SmbShareFile). Paths are "ftp://" ("ftps://" when secure), "dav://" ("davs://",
 * https, when secure) or "nfs://", the server, ":port" when set, and "/folder/name". The user and
 * password come from the saved share the file was opened from, else from the saved share of that
 * server that holds the path.
 */
public abstract class NetShareFile extends FileItem {
    public final String path;
    public final String scheme;
    // server[:port]
    public final String host;
    // "/folder/name", "" for the share's server root
    public final String remotePath;
    public NetFolder account;

    protected NetShareFile(String path, NetFolder account) {
        while (path.endsWith("/") && path.indexOf('/', path.indexOf("://") + 3) != -1) {
            path = path.substring(0, path.length() - 1);
        }
        this.path = path;
        this.account = account;
        scheme = path.substring(0, path.indexOf("://"));
        String rest = path.substring(scheme.length() + 3);
        int slash = rest.indexOf('/');
        host = slash == -1 ? rest : rest.substring(0, slash);
        remotePath = slash == -1 ? "" : rest.substring(slash);
        if (remotePath.isEmpty()) fileType = 2;
    }

    /**
     * The file for a share path, or null when the scheme is not one of these shares
     */
    public static NetShareFile fromPath(String path) {
        if (path.startsWith("ftp://") || path.startsWith("ftps://")) return new FtpShareFile(path, null);
        if (path.startsWith("dav://") || path.startsWith("davs://")) return new WebDavShareFile(path, null);
        if (path.startsWith("nfs://")) return new NfsShareFile(path, null);
        if (path.startsWith("smb://") || path.startsWith("smb2://")) return new SmbShareFile(path, null);
        return null;
    }

    /**
     * The root of a saved share of type 1, 2, 3, 6 or 7
     */
    public static NetShareFile fromNet(NetFolder folder) {
        String scheme = folder.type == 2 ? "ftp" : folder.type == 3 ? "dav" : folder.type == 7 ? "nfs"
                : folder.type == 1 ? "smb2" : "smb";
        if (folder.secure && (folder.type == 2 || folder.type == 3)) scheme += "s";
        StringBuilder sb = new StringBuilder(scheme).append("://");
        sb.append(folder.server == null ? "" : folder.server.trim());
        if (folder.port != null && !folder.port.trim().isEmpty()) sb.append(':').append(folder.port.trim());
        String dir = folder.path == null ? "" : folder.path.trim();
        while (dir.startsWith("/")) dir = dir.substring(1);
        if (!dir.isEmpty()) sb.append('/').append(dir);
        NetShareFile root = fromPath(sb.toString());
        if (root != null) {
            root.account = folder;
            root.fileType = 2;
        }
        return root;
    }

    /** A file of the same share and class at another path. */
    protected abstract NetShareFile sibling(String path);

    /** Reads this file's type, size and date; false when it is not there or the server can't be reached. */
    protected abstract boolean stat();

    @Override
    public void getType() {
        if (!stat()) fileType = 3;
    }

    @Override
    public boolean exists() {
        return stat();
    }

    @Override
    public boolean canAccess() {
        return stat();
    }

    @Override
    public long length() {
        if (cachedSize < 0 && fileType != 2) stat();
        return cachedSize;
    }

    @Override
    public long lastModified() {
        if (cachedModified < 0) stat();
        return cachedModified;
    }

    /**
     * The saved share whose path holds this one, the longest first; null when none does.
     */
    protected NetFolder account() {
        if (account == null) {
            ExplorerDatabase db = new ExplorerDatabase(lib3c_root.getContext(), 2);
            NetFolder[] nets = db.getNets();
            db.close();
            String found = null;
            for (NetFolder nf : nets) {
                // Dropbox and Google Drive are no NetShareFile
                if (nf.type == 4 || nf.type == 5) continue;
                FileItem root = FileFactory.fromNet(nf);
                if (root == null || !root.getClass().equals(getClass())) continue;
                String rootPath = ((NetShareFile) root).path;
                if ((path.equals(rootPath) || path.startsWith(rootPath + "/"))
                        && (found == null || rootPath.length() > found.length())) {
                    account = nf;
                    found = rootPath;
                }
            }
        }
        return account;
    }

    protected String user() {
        NetFolder a = account();
        return a == null || a.user == null || a.user.isEmpty() ? null : a.user;
    }

    protected String password() {
        NetFolder a = account();
        return a == null || a.password == null ? "" : a.password;
    }

    protected String server() {
        int colon = host.lastIndexOf(':');
        return colon > host.lastIndexOf(']') ? host.substring(0, colon) : host;
    }

    protected int port(int byDefault) {
        int colon = host.lastIndexOf(':');
        try {
            return colon > host.lastIndexOf(']') ? Integer.parseInt(host.substring(colon + 1)) : byDefault;
        } catch (NumberFormatException e) {
            return byDefault;
        }
    }

    /** The remote path, "/" for the root. */
    protected String remote() {
        return remotePath.isEmpty() ? "/" : remotePath;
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

    /** The path of the share's server: scheme, server and port. */
    protected String serverRoot() {
        return path.substring(0, path.length() - remotePath.length());
    }

    @Override
    public ExplorerFile getParent() {
        if (remotePath.isEmpty()) return null;
        NetShareFile parent = sibling(serverRoot() + remotePath.substring(0, remotePath.lastIndexOf('/')));
        parent.fileType = 2;
        return parent;
    }
}
