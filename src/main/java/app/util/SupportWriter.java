/*
 * Opens buffered output files for a support bundle, creating parent folders first, and writes text
 * to them while swallowing I/O errors.
 */
package app.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the files of a support bundle.
 */
public class SupportWriter {
    public BufferedOutputStream openFile(String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            return new BufferedOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            // A file that cannot be opened yields null; write accepts null and does nothing with
            // it.
            return null;
        }
    }

    public static void write(OutputStream os, String text) {
        if (os == null) {
            return;
        }
        try {
            // Text is encoded with the platform default charset.
            os.write(text.getBytes());
        } catch (IOException e) {
            // a failed line is skipped
        }
    }
}
