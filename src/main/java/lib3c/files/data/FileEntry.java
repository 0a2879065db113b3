/*
 * Abstract record of a file's path, name, selection state, thumbnail, modification time and size;
 * instances for an ExplorerFile come from one static cache shared by all entries.
 */
package lib3c.files.data;

import android.graphics.Bitmap;

import app.util.DetailCache;
import app.util.ExplorerFile;

import java.util.ConcurrentModificationException;

/**
 * POJO to store the file information
 */
public abstract class FileEntry {
    public static final DetailCache cache = new DetailCache();

    public String path;

    public String name;

    public boolean selected;

    public Bitmap thumbnail;

    public long lastModified;

    public long size;

    public static FileEntry fromFile(ExplorerFile file) {
        try {
            return (FileEntry) cache.lookup(file);
        } catch (ConcurrentModificationException e) {
            try {
                return (FileEntry) cache.lookup(file);
            } catch (ConcurrentModificationException ex) {
                return null;
            }
        }
    }
}
