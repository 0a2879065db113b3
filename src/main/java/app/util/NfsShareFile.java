/*
 * Maps the generic file operations onto nfs-client's Nfs3 and Nfs3File. Each operation goes
 * through file(), which takes the export from the saved share found by account(). file() reuses,
 * or creates, one Nfs3 mount per server and export in a shared static map, then turns remotePath
 * into a path inside that export. stat and listFiles fill the cached type, size and date that
 * NetShareFile's getters read. An IOException is logged and turned into null or false.
 */
package app.util;

import android.util.Log;

import com.emc.ecs.nfsclient.nfs.io.Nfs3File;
import com.emc.ecs.nfsclient.nfs.io.NfsFileInputStream;
import com.emc.ecs.nfsclient.nfs.io.NfsFileOutputStream;
import com.emc.ecs.nfsclient.nfs.nfs3.Nfs3;
import com.emc.ecs.nfsclient.rpc.CredentialUnix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A file or folder on an NFS v3 share (NetFolder type 7 "NFS"), through nfs-client. Paths are
 * "nfs://server/export/name": the saved share's path is the export that is mounted (the server's
 * portmapper gives the mount and NFS ports).
 */
public class NfsShareFile extends NetShareFile {
    // one mount for each server and export
    private static final HashMap<String, Nfs3> mounts = new HashMap<>();

    public NfsShareFile(String path, NetFolder account) {
        super(path, account);
    }

    @Override
    protected NetShareFile sibling(String path) {
        // Passes the account on, so parents and children keep the same export without another
        // database lookup.
        return new NfsShareFile(path, account);
    }

    /** The export holding this file: the saved share's path, else the server's root. */
    private String export() {
        // Strips the slashes at both ends and adds one leading slash: " /vol/data/ " gives
        // "/vol/data", and no saved share gives "/".
        NetFolder a = account();
        String dir = a == null || a.path == null ? "" : a.path.trim();
        while (dir.startsWith("/")) dir = dir.substring(1);
        while (dir.endsWith("/")) dir = dir.substring(0, dir.length() - 1);
        return "/" + dir;
    }

    private Nfs3File file() throws IOException {
        String export = export();
        // The key is the server without its port plus the export, for example "nas/vol/data". The
        // mount is built from the server name alone.
        String key = server() + export;
        Nfs3 nfs;
        // Synchronized so that two threads can't create two mounts for the same key. Entries are
        // added here and never removed.
        synchronized (mounts) {
            nfs = mounts.get(key);
            if (nfs == null) {
                nfs = new Nfs3(server(), export, new CredentialUnix(), 3);
                mounts.put(key, nfs);
            }
        }
        // Removes the export prefix: "/vol/data/a.txt" under "/vol/data" gives "/a.txt", and a
        // path no longer than the export maps to "/".
        String inside = remotePath.length() > export.length() ? remotePath.substring(export.length()) : "/";
        return nfs.newFile(inside);
    }

    /**
     * "/vol/data" under export "/vol/data" has no parent, while "/vol/data/x" gets "/vol/data".
     */
    @Override
    public ExplorerFile getParent() {
        // nothing above the mounted export can be listed
        return remotePath.length() > export().length() ? super.getParent() : null;
    }

    @Override
    protected boolean stat() {
        try {
            Nfs3File f = file();
            if (!f.exists()) return false;
            // Only files get a cached size, and a folder keeps its earlier cachedSize.
            fileType = f.isDirectory() ? 2 : 3;
            if (fileType == 3) cachedSize = f.length();
            cachedModified = f.lastModified();
            return true;
        } catch (IOException e) {
            Log.w("3c.files", "Cannot reach " + path + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public ExplorerFile[] listFiles(FileEntryFilter filter) {
        // Each child is filled in with its type, size and date, so showing the listing needs no
        // further stat. A failure returns null, not an empty array, after the filter hears the
        // message.
        ArrayList<ExplorerFile> result = new ArrayList<>();
        try {
            for (Nfs3File entry : file().listFiles()) {
                if (entry.getName().equals(".") || entry.getName().equals("..")) continue;
                NfsShareFile item = new NfsShareFile(PathUtils.combinePath(path, entry.getName()), account);
                item.fileType = entry.isDirectory() ? 2 : 3;
                if (item.fileType == 3) item.cachedSize = entry.length();
                item.cachedModified = entry.lastModified();
                if (filter == null || filter.accept(item, null)) result.add(item);
            }
        } catch (IOException e) {
            Log.w("3c.files", "Cannot list " + path + ": " + e.getMessage());
            if (filter != null) filter.onError(e.getMessage());
            return null;
        }
        return result.toArray(new ExplorerFile[0]);
    }

    @Override
    public InputStream openStream() {
        try {
            return new NfsFileInputStream(file());
        } catch (IOException e) {
            Log.w("3c.files", "Cannot read " + path + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public OutputStream openOutputStream() {
        try {
            Nfs3File f = file();
            // the stream writes over the old bytes without cutting them
            if (f.exists()) f.delete();
            // Resetting the size makes length() ask the server again after the write.
            cachedSize = -1;
            return new NfsFileOutputStream(f);
        } catch (IOException e) {
            Log.w("3c.files", "Cannot write " + path + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean delete() {
        try {
            // Reports true whenever the call doesn't throw.
            file().delete();
            return true;
        } catch (IOException e) {
            Log.w("3c.files", "Cannot delete " + path + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean makeDirectory(boolean recursive) {
        try {
            Nfs3File f = file();
            // An existing path is left as it is, and only a newly made folder gets mode 0755. The
            // result is whether the path is a folder afterwards, so an existing file gives false.
            if (!f.exists()) {
                if (recursive) f.mkdirs(); else f.mkdir();
                f.setMode(0755);
            }
            fileType = 2;
            return f.isDirectory();
        } catch (IOException e) {
            Log.w("3c.files", "Cannot make " + path + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean moveTo(ExplorerFile destination) {
        // A destination of another class, or with a different server:port string, gives false
        // without contacting the server.
        if (!(destination instanceof NfsShareFile) || !((NfsShareFile) destination).host.equals(host)) return false;
        try {
            return file().renameTo(((NfsShareFile) destination).file());
        } catch (IOException e) {
            Log.w("3c.files", "Cannot rename " + path + ": " + e.getMessage());
            return false;
        }
    }
}
