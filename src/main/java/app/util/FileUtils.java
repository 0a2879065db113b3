package app.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.UriPermission;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import lib3c.lib3c_root;

/**
 * File helpers: pipes for providers, support files; permissions, owner and SELinux label through
 * the shell; media store and Storage Access Framework look-ups, recursive delete and size.
 */
public final class FileUtils {
    public static final HashMap<String, SafDocument> documentCache = new HashMap<>();

    /**
     * Streams the file through a pipe, for readers that cannot seek
     */
    public static AssetFileDescriptor openAssetPipe(FileItem file, CancellationSignal signal, Object progress, long length) throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        new DocumentCopyThread(file, new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]), signal, progress).start();
        return new AssetFileDescriptor(pipe[0], 0, length);
    }

    /**
     * Reads a text file's lines, as root when the app cannot read it
     */
    public static String[] readLines(String path) {
        ArrayList<String> lines = lib3c_root.readFile(path, lib3c_root.rootGranted && lib3c_root.needsRoot(path));
        return lines == null ? new String[0] : lines.toArray(new String[0]);
    }

    /**
     * @return {"rwxr-xr-x", user, group}, or null for files with no local path
     */
    public static String[] getOwnerInfo(ExplorerFile file) {
        if (file == null || file.toFile() == null) return null;
        return lib3c_root.getOwnerInfo(file.getPath());
    }

    public static String getContextLabel(ExplorerFile file) {
        if (file == null || file.toFile() == null) return null;
        ArrayList<String> out = lib3c_root.runCommand("stat -c %C " + lib3c_root.quote(file.getPath()), lib3c_root.rootGranted);
        return out == null || out.isEmpty() ? null : out.get(0).trim();
    }

    /**
     * Turns "rwxr-xr-x" into 755 (octal digits written in decimal), 0 if it is not a mode
     */
    public static int parseMode(String mode) {
        if (mode == null || mode.length() < 9) return 0;
        int result = 0;
        for (int i = 0; i < 3; i++) {
            int digit = 0;
            if (mode.charAt(i * 3) == 'r') digit += 4;
            if (mode.charAt(i * 3 + 1) == 'w') digit += 2;
            if ("xst".indexOf(mode.charAt(i * 3 + 2)) != -1) digit += 1;
            result = result * 10 + digit;
        }
        return result;
    }

    /**
     * The media store Uri of a local file, or null if it is not indexed
     */
    public static Uri findMediaUri(Context context, ExplorerFile file) {
        if (file.toFile() == null) return null;
        Uri base = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(base, new String[]{"_id"}, "_data = ?", new String[]{file.getPath()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(base, cursor.getLong(0));
            }
        } catch (Exception ignored) {
            // not indexed
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * The SAF document of a "content://" path, or of a local path inside a folder tree the user
     * granted; null otherwise
     */
    public static SafDocument findSafDocument(Context context, String path) {
        synchronized (documentCache) {
            SafDocument document = documentCache.get(path);
            if (document != null) return document;
            if (path.startsWith("content://")) {
                document = SafDocument.fromTreeUri(context, Uri.parse(path));
            } else if (context != null) {
                for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
                    Uri tree = permission.getUri();
                    String treeId = DocumentsContract.getTreeDocumentId(tree);
                    String root = PathUtils.getPathFromUri(context, DocumentsContract.buildDocumentUriUsingTree(tree, treeId));
                    if (root == null || !(path.equals(root) || path.startsWith(root + "/"))) continue;
                    String relative = path.substring(root.length());
                    String id = relative.isEmpty() ? treeId : (treeId.endsWith(":") ? treeId + relative.substring(1) : treeId + relative);
                    document = new SafDocument(null, context, DocumentsContract.buildDocumentUriUsingTree(tree, id));
                    break;
                }
            }
            if (document != null) documentCache.put(path, document);
            return document;
        }
    }

    /**
     * Deletes a file, or a folder with all its content
     */
    public static boolean deleteRecursively(ExplorerFile file) {
        java.io.File local = file.toFile();
        if (local != null && java.nio.file.Files.isSymbolicLink(local.toPath())) return file.delete();
        if (file.isFolder()) {
            ExplorerFile[] children = file.listFiles(null);
            if (children != null) {
                for (ExplorerFile child : children) deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Total size of a folder's files, stopping early when the task is cancelled
     */
    public static long computeSize(ExplorerFile file, AppAsyncTask task) {
        if (!file.isFolder()) return file.length();
        ExplorerFile[] children = file.listFiles(null);
        long size = 0;
        if (children == null) return 0;
        for (ExplorerFile child : children) {
            if (task != null && task.task != null && task.task.isCancelled()) break;
            size += computeSize(child, task);
        }
        return size;
    }
}
