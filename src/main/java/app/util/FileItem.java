package app.util;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import ccc71.explorer.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Locale;

import lib3c.lib3c_root;

/**
 * Base file item implementing ExplorerFile, sortable by path
 */
abstract public class FileItem implements ExplorerFile, Comparable {
    public static final String[] ARCHIVE_EXTENSIONS_EMPTY = new String[]{"","", "", "", "", ""};
    public static final String[] IMAGE_EXTENSIONS = {"jpg", "png", "gif", "jpeg"};

    public static final String[] EXTENSIONS = AndroidVersion.concatArrays(new String[]{"zip","jar","","xtar", "", "win","win000","win001","win002", "gzip","", "apk"}, AndroidVersion.concatArrays(new String[]{"","", "", "", "","",""}, AndroidVersion.concatArrays(ARCHIVE_EXTENSIONS_EMPTY, AndroidVersion.concatArrays(IMAGE_EXTENSIONS, new String[]{""}))));
    public static final  String[] MIME_TYPES = new String[]{"application/zip","application/jar","application/tar","application/x-tar", "application/a","application/tgz","application/tgz","application/tgz","application/gtz","application/gzip","application/gz", "application/vnd.android.package-archive", "audio/mpeg","audio/mpeg","audio/x-wav","audio/3ga","audio/amr","audio/ogg","audio/mp4","video/mpeg","video/mp4","video/x-matroska","video/x-msvideo","video/mp2t","video/mpeg", "image/jpeg", "image/png", "image/gif", "image/jpeg", "application/vnd.sqlite3"};
    public static final int[] ICONS = new int[]{R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file, R.drawable.file};

    public String cachedName = null;
    public int fileType = 1;
    public String extension = null;
    public String mimeType = null;
    public long cachedSize = -1;
    public long cachedModified = -1;

    /**
     * Detects the MIME type from the extension, then the framework, then the content
     * @return the MIME type, or "unknown"
     */
    @Override
    public String getMimeType2() {
        String ext = this.getExtension();
        String mime = null;

        // first try by extension
        int i = 0;
        for (String xtn : EXTENSIONS) {
            if (xtn.equals(ext))
            {
                mime = MIME_TYPES[i];
                break;
            }
            i++;
        }

        // then try by Android framework
        if (mime == null && ext != null ) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        }

        // then try by Java framework
        if (mime == null) {
            InputStream in = null;
            try {
                in = this.openStream();
                if (in != null) {
                    mime = URLConnection.guessContentTypeFromStream(in);
                }
                else
                    Log.e("app.files", "No stream on " + this.getDisplayPath());
            } catch (Exception e) {
                Log.e("app.files", "Failed to get MIME type of " + this.getDisplayPath(), e);
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        // ignore
                    }
                }
            }
        }

        if (mime == null || mime.contains("null")) {
            return "unknown";
        }
        return mime;
    }

    /**
     * Returns the lower-case extension, or an empty string if not found
     * @return the lower-case extension, or an empty string if not found
     */
    public String getExtension() {
        String name = this.getName();
        if (name != null) {
            int lastDotIndex = name.lastIndexOf('.');
            if (lastDotIndex != -1 && lastDotIndex < name.length()) {
                return name.substring(lastDotIndex+1).toLowerCase(Locale.US);
            }
        }
        return "";
    }

    /**
     * Returns the icon to use for the file, based on its extension
     * @return the pic to use for the file, based on its extension
     */
    final public int getIconResource(boolean root_mode) {
        try {
            if (isDir()) {
                return R.drawable.up_folder;
            }
        }
        catch (Exception e) {
            return R.drawable.up_folder;
        }
        String ext = getExtension();
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (ext.compareToIgnoreCase(EXTENSIONS[i]) == 0) {
                return ICONS[i];
            }
        }
        return R.drawable.file;
    }

    /**
     * Tests if the file is a folder
     * @return true if it's a folder, false otherwise
     */
    final public boolean isDir() {
        // we must resolve types the first time
        if (fileType == 1)
            getType();
        return fileType == 2;
    }

    /**
     * Tests if the file is a plain file
     * @return true if it's a file, false otherwise
     */
    final public boolean isFile() {
        // we must resolve types the first time
        if (fileType == 1)
            getType();
        return fileType == 3;
    }

    /**
     * Tests if the file is renamed
     * @return true if is renamed, false otherwise
     */
    final public boolean isRenamed() {
        String alias = this.getAlias();
        String name = this.getAbsolutePath();
        return (alias != null && !alias.equals(name));
    }

    /**
     * Lists the contents without a finder
     * @return the contents of the folder
     */
    public final ExplorerFile[] listFiles() {
        return this.listFiles(null);
    }

    /**
     * Checks access, as root when root or a pseudo shell is available
     */
    public final boolean isAccessible() {
        return isAccessible(lib3c_root.rootGranted || lib3c_root.pseudoShell);
    }

    /**
     * Tests if the file is a Folder
     * @return true if is a folder, false otherwise
     */
    @Override
    public boolean isFolder() {
        return isDir();
    }

    @Override
    public boolean isInside(String[] params) {
        for (String param : params) {
            if (getPath().startsWith(param)) return true;
        }
        return false;
    }

    @Override
    public boolean isCloudFile() {
        return (this instanceof DropboxFile);
    }

    /**
     * Returns whether the file is a parent of the target file.
     * @param target the target file
     * @return true if the file is a parent of the target file, false otherwise
     */
    @Override
    public boolean contains(ExplorerFile target) {
        String path = this.getAbsolutePath();
        String tpath = target.getAbsolutePath();
        return tpath.startsWith(path.endsWith("/") ? path : path + "/");
    }

    /**
     * Returns a stream to read the file
     * @return a stream to read the file
     */
    @Override
    public InputStream openStream() {
        return this.openRawStream();
    }

    /**
     * Tests if the file is a hidden file or folder.
     * @return True if hidden, false otherwise
     */
    @Override
    public boolean isHidden() {
        return this.getName().startsWith(".");
    }

    /**
     * Converts the ExplorerFile to a File, should a sub-class want to do that more efficiently.
     * @return the associated file
     */
    @Override
    public File toFile() {
        return null;
    }

    /**
     * Gets the disk size
     * @return the disk size
     */
    @Override
    public long getDiskSize() {
        return length();
    }

    @Override
    public abstract String getPath();

    /**
     * Gets the absolute path (for the ExplorerFile)
     * @return the path
     */
    @Override
    public String getAbsolutePath() {
        return getPath();
    }

    /**
     * Gets the alias, useful for archives or root names
     * @return the alias, the path by default
     */
    @Override
    public String getAlias() {
        return getPath();
    }

    /**
     * Creates the file by opening and closing an output stream
     * @return whether the file exists afterwards
     */
    @Override
    public boolean createFile() {
        OutputStream out = openOutputStream();
        if (out != null)
            try {
                out.close();
            }
            catch (IOException ignored) {
                // ignore
            }
        return exists();
    }

    /**
     * Gets the path shown in messages
     * @return the path
     */
    @Override
    public String getDisplayPath() {
        return getPath();
    }

    /**
     * Returns the volume on which the file is stored (if we know it)
     * @return the volume or null
     */
    @Override
    public VolumeInfo getVolume() {
        return null;
    }

    /**
     * Returns this file as a plain item
     * @return this
     */
    @Override
    public FileItem asFileItem() {
        return this;
    }

    /**
     * Returns a Uri to the file
     * @return the Uri to the file
     */
    @Override
    public Uri toUri() {
        String path = this.getPath();
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Compare FileItem objects to sort file lists;
     */
    @Override
    public final int compareTo(Object another) {
        if (another instanceof FileItem) {
            FileItem tmp = (FileItem) another;
            String l = this.getPath();
            String r = tmp.getPath();

            if (l == null && r == null)
                return 0;
            if (l == null)
                return -1;
            if (r == null)
                return 1;

            // remove trailing /
            if (l.endsWith("/"))
                l = l.substring(0, l.length() - 1);
            if (r.endsWith("/"))
                r = r.substring(0, r.length() - 1);

            return l.toLowerCase(Locale.getDefault()).compareTo(r.toLowerCase(Locale.getDefault()));
                
        }
        return 1;
    }

    @Override
    public boolean isSame(ExplorerFile tmp) {
        return this.equals(tmp);
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof FileItem)) {
            return false;
        }
        return this.compareTo(object) == 0;
    }

    @Override
    public
    SeekableStream openRawStream () {
        return null;
    }

    @Override
    public final int hashCode() {
        String l = this.getPath();
        if (l == null)
            return 0;
        if (l.endsWith("/"))
            l = l.substring(0, l.length() - 1);
        return l.toLowerCase(Locale.getDefault()).hashCode();
    }

    @Override
    public String getRealPath() {
        return getAbsolutePath();
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public String getPathUri() {
        return getPath();
    }

    @Override
    public String getKey() {
        return getPath();
    }

    @Override
    public ExplorerFile resolve() {
        return this;
    }

    @Override
    public boolean isValid() {
        return getPath() != null;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public boolean isNetwork() {
        return false;
    }

    @Override
    public boolean requiresRoot() {
        return false;
    }

    @Override
    public boolean isAccessible(boolean root) {
        return exists();
    }

    @Override
    public boolean canRead() {
        return exists();
    }

    @Override
    public boolean canAccess() {
        return exists();
    }

    @Override
    public long lastModified() {
        return cachedModified;
    }

    @Override
    public long getFreeSpace() {
        return 0;
    }

    @Override
    public long getUsedSpace() {
        return 0;
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public boolean makeDirectory(boolean recursive) {
        return false;
    }

    @Override
    public boolean moveTo(ExplorerFile destination) {
        return false;
    }

    @Override
    public OutputStream openOutputStream() {
        return null;
    }

    @Override
    public Object getFileSystem() {
        return null;
    }

}
