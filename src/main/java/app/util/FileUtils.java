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

    /**
     * Bytes as a C-style escaped literal (the bundled message printer's text format).
     */
    public static String escapeBytes(ByteSequence input) {
        StringBuilder out = new StringBuilder(input.bytes.length);
        for (byte b : input.bytes) {
            switch (b) {
                case 7: out.append("\\a"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case 11: out.append("\\v"); break;
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                default:
                    if (b >= 0x20 && b <= 0x7e) {
                        out.append((char) b);
                    } else {
                        out.append('\\').append((char) ('0' + ((b >>> 6) & 3))).append((char) ('0' + ((b >>> 3) & 7))).append((char) ('0' + (b & 7)));
                    }
            }
        }
        return out.toString();
    }
}
