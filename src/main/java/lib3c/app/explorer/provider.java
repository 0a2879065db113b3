/*
 * Exposes each saved network folder as a storage root of an Android documents provider. A document
 * id is the folder's name followed by a path relative to that folder's root path, for example
 * "NAS/docs/a.txt". findRoot matches the name before the first '/', and resolveDocumentPath joins
 * the rest onto the root path, refusing ".." segments. The query, type, delete, open and thumbnail
 * methods build their files from that. File contents and thumbnails are streamed to the caller
 * through a pipe filled by a DocumentCopyThread.
 */
package lib3c.app.explorer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.util.Log;

import app.util.CopyProgress;
import app.util.DocumentCopyThread;
import app.util.PathUtils;
import app.util.ExplorerDatabase;
import app.util.ExplorerFile;
import app.util.FileFactory;
import app.util.FileItem;
import app.util.NetFolder;
import app.util.FileDetails;

import ccc71.explorer.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import lib3c.lib3c_root;

public class provider extends DocumentsProvider {

    /**
     * Column names for queryRoots rows when the caller gives no projection.
     */
    public static final String[] ROOT_PROJECTION = new String[] {
            "root_id",
            "icon",
            "title",
            "flags",
            "document_id"
    };

    /**
     * Column names for document rows when the caller gives no projection.
     */
    public static final String[] DOCUMENT_PROJECTION = new String[] {
            "document_id",
            "_display_name",
            "mime_type",
            "flags",
            "_size",
            "last_modified"
    };

    /**
     * Adds one cursor row for file under docId; the file must be a FileItem because of the casts.
     */
    public static void addDocumentRow(MatrixCursor result, ExplorerFile file, String docId) {
        String mimeType;

        // Only files get a real MIME type; directories are reported with the directory MIME type
        // below, and anything else gets "".
        if (((FileItem)file).isFile()) {
            mimeType = file.getMimeType2();
        } else {
            mimeType = "";
        }

        MatrixCursor.RowBuilder row = result.newRow();

        row.add("document_id", docId);
        // MatrixCursor ignores values for columns outside its projection, so "icon" is only filled
        // in when the caller asked for it.
        row.add("icon", ((FileItem)file).getIconResource(false));
        row.add("_display_name", file.getName());
        int flags = Document.FLAG_WEB_LINKABLE | Document.FLAG_SUPPORTS_DELETE;
        // Only images and videos advertise thumbnail support, and openDocumentThumbnail serves
        // those thumbnails.
        if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) { // FLAG_SUPPORTS_THUMBNAIL
            flags += Document.FLAG_SUPPORTS_THUMBNAIL;
        }
        row.add("flags", flags);
        row.add("mime_type", ((FileItem)file).isDir() ? "vnd.android.document/directory" : mimeType);
        // Size is always reported as 0.
        row.add("_size", 0);
        row.add("last_modified", file.lastModified());
    }

    /**
     * Finds the saved network folder whose name equals the text before the first '/', so
     * "NAS/docs/a.txt" looks up "NAS". It returns the first match, or null, and closes the
     * database on both paths.
     */
    public final NetFolder findRoot(String documentId) {
        Context ctx = getContext();
        String pathPart = documentId;
        int ind = pathPart.indexOf("/");
        if (ind != -1)
            pathPart = pathPart.substring(0, ind);
        ExplorerDatabase sqldb = new ExplorerDatabase(ctx, 2);
        NetFolder[] entries = sqldb.getNets();
        for (NetFolder nf : entries) {
            if (nf.name.equals(pathPart)) {
                sqldb.close();
                return nf;
            }
        }
        sqldb.close();
        return null;
    }

    /**
     * Turns a document id into a full path: the part after the root name is appended to the root
     * folder's path. It returns null for an unknown root or a relative part containing "..".
     */
    public final String resolveDocumentPath(String documentId) {
        NetFolder root = findRoot(documentId);
        if (root == null)
            return null;

        String relative = documentId.substring(root.name.length());
        if (hasParentSegment(relative))
            return null;

        ExplorerFile rootFile = FileFactory.fromNet(root);

        return PathUtils.combinePath(rootFile.getPath(), relative);
    }

    // An unknown root or a ".." segment names no document.
    private FileItem resolveDocument(String documentId) throws FileNotFoundException {
        String path = resolveDocumentPath(documentId);
        if (path == null)
            throw new FileNotFoundException(documentId);
        return FileFactory.fromPath(path);
    }

    private static boolean hasParentSegment(String relative) {
        // Splits on both '/' and '\', and only a segment that is exactly ".." counts, so "..." or
        // "a..b" pass.
        for (String segment : relative.split("[/\\\\]")) {
            if (segment.equals(".."))
                return true;
        }
        return false;
    }

    @Override
    public final void deleteDocument(String documentId) throws FileNotFoundException {
        // A file that no longer exists is skipped without error; an unresolvable id throws
        // FileNotFoundException.
        ExplorerFile file = resolveDocument(documentId);

        if (file.exists())
            file.delete();
    }

    @Override
    public final String getDocumentType(String documentId) throws FileNotFoundException {
        FileItem file = resolveDocument(documentId);
        // Returns getMimeType2 for any resolved entry, whereas addDocumentRow reports directories
        // with the directory type.
        return file.getMimeType2();
    }

    @Override
    public final boolean onCreate() {
        // Nothing is prepared up front; each call opens the database and resolves its document on
        // its own.
        return true;
    }

    @Override
    public final ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        FileItem file = resolveDocument(documentId);

        // The reader gets the read end of the pipe at once, while a background thread copies the
        // file into the write end. The AutoCloseOutputStream closes the write descriptor when the
        // copy stream is closed.
        try {
            CopyProgress progress = new CopyProgress();
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            ParcelFileDescriptor read = pipe[0];
            ParcelFileDescriptor write = pipe[1];

            // Start a thread to copy the data to the pipe output
            DocumentCopyThread task = new DocumentCopyThread(file, new ParcelFileDescriptor.AutoCloseOutputStream(write), signal, progress);
            task.start();

            return read;
        }  catch (IOException e) {
            Log.e("3c.explorer", "provider.openDocument Failed to send through input stream", e);
            throw new FileNotFoundException("Cannot obtain file");
        }
    }

    @Override
    public final AssetFileDescriptor openDocumentThumbnail(String documentId, Point sizeHint, CancellationSignal signal) throws FileNotFoundException {
        FileItem file = resolveDocument(documentId);

        FileDetails preview = new FileDetails();
        // Loads a preview for the file; if it yields no thumbnail bitmap, FileNotFoundException is
        // thrown at the end.
        preview.loadPreview(file, null);

        if (preview.thumbnail != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Encodes as PNG, which is lossless, so the quality argument of 0 has no effect; the
            // whole image is held in memory.
            preview.thumbnail.compress(Bitmap.CompressFormat.PNG, 0, stream);
            byte[] byteArray = stream.toByteArray();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
            try {
                CopyProgress progress = new CopyProgress();
                ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                ParcelFileDescriptor read = pipe[0];
                ParcelFileDescriptor write = pipe[1];

                // Start a thread to copy the data to the pipe output
                DocumentCopyThread task = new DocumentCopyThread(inputStream, new ParcelFileDescriptor.AutoCloseOutputStream(write), signal, progress);
                task.start();

                // The descriptor's length is the exact byte count of the encoded PNG, starting at
                // offset 0.
                return new AssetFileDescriptor(read, 0, byteArray.length);
            } catch (IOException e) {
                Log.e("3c.explorer", "provider.openDocumentThumbnail Failed to send through input stream", e);
            }
        }
        throw new FileNotFoundException("Cannot locate file");
    }

    @Override
    public final Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);

        NetFolder root = findRoot(parentDocumentId);
        if (root == null)
            return null;

        ExplorerFile rootFile = FileFactory.fromNet(root);

        String relative = parentDocumentId.substring(root.name.length());
        if (hasParentSegment(relative))
            return null;

        ExplorerFile parent = FileFactory.fromPath(PathUtils.combinePath(rootFile.getPath(), relative));
        ExplorerFile[] children = parent.listFiles(null);

        if (children != null) {
            for (ExplorerFile file : children) {
                if ( ! file.isHidden())
                    addDocumentRow(result, file, PathUtils.combinePath(root.name, file.getPath().substring(rootFile.getPath().length())));
            }
        }

        return result;
    }

    @Override
    public final Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor result = new MatrixCursor(projection == null ? DOCUMENT_PROJECTION : projection);

        NetFolder root = findRoot(documentId);
        if (root == null)
            return null;

        if (root.name.equals(documentId)) {
            FileItem file = FileFactory.fromNet(root);

            MatrixCursor.RowBuilder row = result.newRow();

            row.add("document_id", documentId);
            row.add("icon", file.getIconResource(false));
            row.add("_display_name", file.getName());
            // The root row only allows deletion and is always typed as a directory.
            row.add("flags", Document.FLAG_SUPPORTS_DELETE);
            row.add("mime_type", "vnd.android.document/directory");
            row.add("_size", 0);
            row.add("last_modified", file.lastModified());
        } else {
            ExplorerFile file = resolveDocument(documentId);

            addDocumentRow(result, file, documentId);
        }

        return result;
    }

    @Override
    public final Cursor queryRoots(String[] projection) {
        Context ctx = getContext();
        if (ctx == null)
            ctx = lib3c_root.getContext();
        MatrixCursor result = new MatrixCursor(projection == null ? ROOT_PROJECTION : projection);

        ExplorerDatabase sqldb = new ExplorerDatabase(ctx, 2);
        NetFolder[] entries = sqldb.getNets();
        for (NetFolder nf : entries) {
            MatrixCursor.RowBuilder row = result.newRow();
            row.add("root_id", nf.name);
            row.add("icon", R.drawable.shortcut_net);
            row.add("title", nf.name);
            row.add("flags", Root.FLAG_SUPPORTS_CREATE);
            row.add("document_id", nf.name);
        }
        sqldb.close();

        return result;
    }
}
