/*
 * Declares what the explorer needs from a file or folder, whatever its kind: path and name
 * accessors, moving to its parent or children, checks on type, location and access, size and space
 * queries, file operations that report success as a boolean, and conversion to streams, a Uri, a
 * java.io.File or a FileItem.
 */
package app.util;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file or folder the explorer shows: local, root, archive entry, SAF document or network share.
 */
public interface ExplorerFile {
    String getPath();
    String getAbsolutePath();
    String getRealPath();
    String getDisplayPath();
    String getDisplayName();
    String getPathUri();
    String getName();
    String getAlias();
    String getKey();
    String getExtension();
    String getMimeType2();

    ExplorerFile getParent();
    ExplorerFile[] listFiles(FileEntryFilter filter);
    ExplorerFile resolve();

    void getType();
    boolean isFolder();
    boolean isHidden();
    boolean isValid();
    boolean isLocal();
    boolean isNetwork();
    boolean requiresRoot();
    boolean isCloudFile();
    boolean isInside(String[] paths);
    boolean contains(ExplorerFile target);
    boolean isAccessible(boolean root);
    boolean isSame(ExplorerFile other);

    boolean exists();
    long length();
    long getDiskSize();
    long lastModified();
    long getFreeSpace();
    long getUsedSpace();
    boolean canRead();
    boolean canAccess();

    boolean delete();
    boolean createFile();
    boolean makeDirectory(boolean recursive);
    boolean moveTo(ExplorerFile destination);

    InputStream openStream();
    /**
     * May return null; FileDetails.loadPreview then asks PathSupplier for a path instead of
     * reading ranges from the stream.
     */
    SeekableStream openRawStream();
    OutputStream openOutputStream();
    Uri toUri();
    File toFile();
    FileItem asFileItem();
    VolumeInfo getVolume();
    Object getFileSystem();
}
