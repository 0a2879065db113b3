/*
 * Wraps a path on the device as an explorer file. Most operations try java.io.File first and, only
 * when that call fails and root has been granted, repeat the work as a command in the root shell,
 * treating a non-null result from runCommand as success. Children, the parent and the resolved
 * real path are all built through FileFactory.fromPath, so their concrete types come from that
 * factory and not from this class. The length is read once and kept in cachedSize.
 */
package app.util;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import lib3c.lib3c_root;

/**
 * A file on the device's file systems, through java.io.File, and through the root shell where
 * the app itself has no access.
 */
public class DiskFile extends FileItem {
    public final String path;
    public final File file;

    public DiskFile(String path) {
        this.path = path;
        // An empty path opens the file system root "/", while path itself keeps the empty string
        // that getParent checks so that this item gets no parent.
        this.file = new File(path.isEmpty() ? "/" : path);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getRealPath() {
        try {
            // The canonical path resolves symlinks and "." or ".." parts; when that lookup throws,
            // the absolute path is returned unresolved.
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    @Override
    public ExplorerFile resolve() {
        // A new item is built from the canonical path, so a symlink resolves to an item for its
        // target, with the type that FileFactory picks for that path.
        return FileFactory.fromPath(getRealPath());
    }

    @Override
    public void getType() {
        // Only two codes are set here: 2 for a directory, 3 for anything else.
        fileType = isDirectory() ? 2 : 3;
    }

    private boolean isDirectory() {
        if (file.isDirectory()) return true;
        // The shell test runs only for paths that java.io cannot see at all; a visible path that
        // is not a directory, or any path without root, is a file with no shell call.
        if (file.exists() || !lib3c_root.rootGranted) return false;
        return lib3c_root.runCommand("test -d " + lib3c_root.quote(file.getPath()), true) != null;
    }

    @Override
    public boolean exists() {
        return file.exists() || (lib3c_root.rootGranted && lib3c_root.exists(file.getPath()));
    }

    @Override
    public long length() {
        // A negative cachedSize means the length has not been read yet; once it is set, later
        // calls return it without touching the disk.
        if (cachedSize < 0) cachedSize = file.length();
        return cachedSize;
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public ExplorerFile getParent() {
        String parent = file.getParent();
        // The home page is no folder: it has no parent (no ".." row, an item menu for each row).
        return parent == null || path.isEmpty() || path.startsWith("/home:") ? null : FileFactory.fromPath(parent);
    }

    @Override
    public ExplorerFile[] listFiles(FileEntryFilter filter) {
        ArrayList<ExplorerFile> result = new ArrayList<>();
        // File.list returns null when the folder cannot be read, and only then is "ls -a" run as
        // root; it also prints "." and "..", which are removed so they do not become rows.
        String[] names = file.list();
        if (names == null && lib3c_root.rootGranted) {
            ArrayList<String> lines = lib3c_root.runCommand("ls -a " + lib3c_root.quote(file.getPath()), true);
            if (lines != null) {
                lines.remove(".");
                lines.remove("..");
                names = lines.toArray(new String[0]);
            }
        }
        // An unreadable folder gives null and an error report to the filter, while an empty folder
        // gives an empty array.
        if (names == null) {
            if (filter != null) filter.onError("Cannot list " + file.getPath());
            return null;
        }
        for (String name : names) {
            ExplorerFile child = FileFactory.fromPath(PathUtils.combinePath(file.getPath(), name));
            // Each child is offered to the filter with a null second argument and kept only when
            // accepted; without a filter every child is kept.
            if (filter == null || filter.accept(child, null))
                result.add(child);
        }
        return result.toArray(new ExplorerFile[0]);
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public boolean requiresRoot() {
        return lib3c_root.needsRoot(file.getPath());
    }

    @Override
    public boolean isAccessible(boolean root) {
        // Asking for root access makes any path count as accessible, whatever its permissions.
        return root || file.canRead();
    }

    @Override
    public boolean canRead() {
        return file.canRead();
    }

    @Override
    public long getFreeSpace() {
        // Both space figures are in KiB: 2,147,483,648 free bytes give 2,097,152.
        return file.getFreeSpace() / 1024;
    }

    @Override
    public long getUsedSpace() {
        return (file.getTotalSpace() - file.getFreeSpace()) / 1024;
    }

    @Override
    public boolean delete() {
        // The root delete counts as success only when the file is gone afterwards, so a shell
        // command that runs but leaves the file reports false.
        return file.delete() || (lib3c_root.rootGranted && lib3c_root.delete(file.getPath(), file.isDirectory()) && !file.exists());
    }

    @Override
    public boolean makeDirectory(boolean recursive) {
        if (recursive ? file.mkdirs() : file.mkdir()) return true;
        // mkdir and mkdirs return false for a folder that already exists, so an existing directory
        // is accepted before trying the shell.
        if (file.isDirectory()) return true;
        return lib3c_root.rootGranted && lib3c_root.runCommand("mkdir " + (recursive ? "-p " : "") + lib3c_root.quote(file.getPath()), true) != null;
    }

    @Override
    public boolean moveTo(ExplorerFile destination) {
        File target = destination.toFile();
        // A destination without a local File cannot be a rename target, so the move fails at once.
        if (target == null) return false;
        // renameTo fails, for example, across file systems; the root "mv" is tried in that case.
        if (file.renameTo(target)) return true;
        return lib3c_root.rootGranted && lib3c_root.runCommand("mv " + lib3c_root.quote(file.getPath()) + " " + lib3c_root.quote(target.getPath()), true) != null;
    }

    @Override
    public InputStream openStream() {
        try {
            // On failure the cause is logged and null returned, so callers must check for null.
            return new FileInputStream(file);
        } catch (IOException e) {
            Log.w("app.files", "Cannot read " + path + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public SeekableStream openRawStream() {
        try {
            return new SeekableStream(file);
        } catch (IOException e) {
            // Unlike openStream, a failure here is not logged.
            return null;
        }
    }

    @Override
    public OutputStream openOutputStream() {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            Log.w("app.files", "Cannot write " + path + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public File toFile() {
        return file;
    }

    @Override
    public Uri toUri() {
        return Uri.fromFile(file);
    }

    @Override
    public Object getFileSystem() {
        // The file system is looked up from the path string alone.
        return SpecialFileSystem.of(file.getPath());
    }
}
