package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * Path helpers: joining a folder and a name, and the path behind a Uri.
 */
public final class PathUtils {
    /**
     * Joins a folder path and a name with one '/'
     */
    public static String combinePath(String dir, String name) {
        if (dir == null || dir.isEmpty()) return name;
        if (name == null || name.isEmpty()) return dir;
        if (dir.endsWith("/")) dir = dir.substring(0, dir.length() - 1);
        if (name.startsWith("/")) name = name.substring(1);
        return dir + "/" + name;
    }

    public static ExplorerFile getChild(String dir, String name) {
        return FileFactory.fromPath(combinePath(dir, name));
    }

    /**
     * Finds the file system path behind a file or content Uri
     * @return the path, or null when the Uri has none
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return combinePath(Environment.getExternalStorageDirectory().getPath(), split[1]);
            }
            return split.length == 2 ? combinePath("/storage/" + split[0], split[1]) : null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
            // no path column
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
