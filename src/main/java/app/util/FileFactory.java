package app.util;

import lib3c.lib3c_root;

/**
 * Makes the file object for a path or a saved network share.
 */
public final class FileFactory {
    /**
     * "zip://", "tar://" and "gzip://" paths give archive entries, "content://" paths SAF
     * documents, "gd://" Google Drive files, "smb://" and "smb2://" SMB shares, other paths without a scheme local files.
     */
    public static FileItem fromPath(String path) {
        if (path == null) return null;
        if (path.startsWith("zip://") || path.startsWith("tar://") || path.startsWith("gzip://")) {
            return new ArchiveEntryFile(path);
        }
        if (path.startsWith("content://")) {
            android.net.Uri uri = android.net.Uri.parse(path);
            // A name added to a tree document (".../tree/T/document/D/NAME"): that child of D,
            // or one to be made there.
            if (uri.getPathSegments().size() > 4 && "tree".equals(uri.getPathSegments().get(0))) {
                SafDocumentFile parent = (SafDocumentFile) fromPath(path.substring(0, path.lastIndexOf('/')));
                if (parent == null) return null;
                for (ExplorerFile child : parent.listFiles(null)) {
                    if (uri.getLastPathSegment().equals(child.getName())) return (FileItem) child;
                }
                return new SafDocumentFile(new SafDocument(parent.document, parent.document.context, uri));
            }
            SafDocument document = FileUtils.findSafDocument(lib3c_root.getContext(), path);
            return document == null ? null : new SafDocumentFile(document);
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
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
                return NetShareFile.fromNet(folder);
            case 4:
                return new DropboxFile(folder.path == null ? "" : folder.path);
            case 5:
                return new GoogleDriveFile(folder.path == null ? "" : folder.path);
            default:
                return null;
        }
    }
}
