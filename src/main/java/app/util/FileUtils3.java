package app.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.HashMap;

/**
 * Media store and Storage Access Framework look-ups, recursive delete and size.
 */
public final class FileUtils3 {
    public static final HashMap<String, SafDocument> documentCache = new HashMap<>();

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
