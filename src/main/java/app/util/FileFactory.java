package app.util;

import lib3c.lib3c_root;

/**
 * Makes the file object for a path or a saved network share.
 */
public final class FileFactory {
    /**
     * "zip://", "tar://" and "gzip://" paths give archive entries, "content://" paths SAF
     * documents, "gd://" Google Drive files, other paths without a scheme local files.
     */
    public static FileItem fromPath(String path) {
        if (path == null) return null;
        if (path.startsWith("zip://") || path.startsWith("tar://") || path.startsWith("gzip://")) {
            return new LocalFile(path);
        }
        if (path.startsWith("content://")) {
            SafDocument document = FileUtils3.findSafDocument(lib3c_root.getContext(), path);
            return document == null ? null : new ArchiveListener(document);
        }
        FileItem share = NetShareFile.fromPath(path);
        if (share != null) return share;
        if (path.startsWith("gd://")) {
            return new GoogleDriveFile(path);
        }
        // other network schemes have no file class yet
        return path.contains("://") ? null : new DiskFile(path);
    }

    /**
     * The root of a saved share, or null for share types with no file class yet
     */
    public static FileItem fromNet(NetFolder folder) {
        switch (folder.type) {
            case 2:
            case 3:
                return NetShareFile.fromNet(folder);
            case 4:
                return new SpecialFolder(folder.path == null ? "" : folder.path);
            case 5:
                return new GoogleDriveFile(folder.path == null ? "" : folder.path);
            default:
                return null;
        }
    }

    // Drains what is left of an entity's content (the bundled HTTP copy's EntityUtils.consume).
    public static void consume(HttpContent entity) throws java.io.IOException {
        java.io.InputStream in = entity == null ? null : entity.getContent();
        if (in != null) {
            in.close();
        }
    }
}
