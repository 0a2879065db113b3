package app.util;

import android.content.res.AssetFileDescriptor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;

import lib3c.lib3c_root;

/**
 * File helpers for providers and support files.
 */
public final class FileUtils {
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
}
