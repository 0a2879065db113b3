/*
 * Moves file data through the streams each ExplorerFile opens, so the same code serves any pair of
 * storages. copy streams one file into another. write wraps the builder's chosen output in a zip
 * stream and adds each include recursively through add, which skips excluded files and names
 * entries relative to the include's parent folder. Both report per-file progress in KiB through
 * the listener and close the streams they open.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Copies file contents between any two files, and writes zip archives.
 */
public final class ArchiveWriter {
    public static boolean skipAll = false;
    public static boolean overwriteAll = false;

    /**
     * Copies the content of src into dst, telling the listener the progress in KiB
     */
    public static boolean copy(Context context, ExplorerFile src, ExplorerFile dst, ProgressListener listener, byte[] buffer) {
        InputStream in = src.openStream();
        if (in == null) return false;
        OutputStream out = dst.openOutputStream();
        // Returns false without writing when either side cannot be opened; the input is closed if
        // only the output failed.
        if (out == null) {
            close(in);
            return false;
        }
        try {
            // Progress is in KiB: a 3 MiB file gives max 3072 and reports position 1024 after its
            // first MiB.
            int max = (int) (src.length() / 1024);
            long done = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                if (listener != null) listener.setProgressItem(max, src.getName(), (int) (done / 1024));
            }
            return true;
        } catch (IOException e) {
            Log.w("3c.files", "Failed to copy " + src.getPath() + ": " + e.getMessage());
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Zips the builder's includes, minus its excludes; names are relative to each include's folder
     */
    public static boolean write(Context context, ArchiveBuilder builder, ProgressListener listener) {
        OutputStream out = builder.output;
        if (out == null) out = builder.document != null ? builder.document.openOutputStream() : builder.target.openOutputStream();
        if (out == null) return false;
        ZipOutputStream zip = new ZipOutputStream(out);
        boolean ok = true;
        byte[] buffer = new byte[65536];
        try {
            for (ExplorerFile file : builder.includes) {
                ExplorerFile parent = file.getParent();
                // The name offset skips the parent path and its '/': including /sdcard/Docs gives
                // base 8, so /sdcard/Docs/a.txt is stored as Docs/a.txt.
                int base = parent == null ? 0 : parent.getPath().length() + 1;
                // &= keeps going after a failure, so the rest is still zipped while the result
                // becomes false.
                ok &= add(zip, file, base, builder, listener, buffer);
            }
            zip.close();
        } catch (IOException e) {
            Log.w("3c.files", "Failed to write archive: " + e.getMessage());
            close(zip);
            return false;
        }
        return ok;
    }

    private static boolean add(ZipOutputStream zip, ExplorerFile file, int base, ArchiveBuilder builder, ProgressListener listener, byte[] buffer) throws IOException {
        for (ExplorerFile excluded : builder.excludes) {
            // An excluded file or folder is left out together with all its contents, and this
            // still counts as success.
            if (excluded.isSame(file)) return true;
        }
        String name = file.getPath().substring(Math.min(base, file.getPath().length()));
        if (file.isFolder()) {
            // Folders get their own entry ending in '/' so that empty folders survive. A folder
            // that cannot be listed makes the result false.
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.closeEntry();
            ExplorerFile[] children = file.listFiles(null);
            boolean ok = children != null;
            if (children != null) {
                for (ExplorerFile child : children) ok &= add(zip, child, base, builder, listener, buffer);
            }
            return ok;
        }
        InputStream in = file.openStream();
        if (in == null) return false;
        try {
            ZipEntry entry = new ZipEntry(name);
            // Each file entry keeps the source's modification time.
            entry.setTime(file.lastModified());
            zip.putNextEntry(entry);
            int max = (int) (file.length() / 1024);
            long done = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                zip.write(buffer, 0, count);
                done += count;
                if (listener != null) listener.setProgressItem(max, file.getName(), (int) (done / 1024));
            }
            zip.closeEntry();
        } finally {
            close(in);
        }
        return true;
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
