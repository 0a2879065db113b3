/*
 * Presents a Storage Access Framework document as a FileItem. Reads go through the document's own
 * getters, while delete, create and stream opening go through the content resolver; failures there
 * are logged and returned as false or null. Creating a file or folder keeps this object but points
 * its document at the newly made URI, so later calls act on the new entry.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A document reached through the Storage Access Framework (a "content://" path).
 */
public class SafDocumentFile extends FileItem {
    public final SafDocument document;

    public SafDocumentFile(SafDocument document) {
        this.document = document;
    }

    @Override
    public String getPath() {
        Uri uri = document.getUri();
        return uri == null ? null : uri.toString();
    }

    // The storage path the document stands for ("/storage/emulated/0/Download"), else its URI.
    @Override
    public String getKey() {
        // Falls back to the URI string when the URI maps to no file system path, as with a
        // provider that has no _data column.
        String path = PathUtils.getPathFromUri(context(), document.getUri());
        return path != null ? path : getPath();
    }

    @Override
    public String getName() {
        String name = document.getName();
        // With no display name, the last path segment of the URI is used.
        return name != null ? name : document.getUri().getLastPathSegment();
    }

    @Override
    public ExplorerFile getParent() {
        return document.parent == null ? null : new SafDocumentFile(document.parent);
    }

    @Override
    public void getType() {
        // Sets fileType rather than returning it: 3 for a file, 2 for anything else, including a
        // folder.
        fileType = document.isFile() ? 3 : 2;
    }

    @Override
    public boolean exists() {
        // Existence is judged by whether the document yields a name, so an unreachable document
        // counts as missing.
        return document.getName() != null;
    }

    @Override
    public long length() {
        return document.length();
    }

    @Override
    public long lastModified() {
        return document.lastModified();
    }

    @Override
    public ExplorerFile[] listFiles(FileEntryFilter filter) {
        ArrayList<ExplorerFile> result = new ArrayList<>();
        for (SafDocument child : document.listFiles()) {
            SafDocumentFile file = new SafDocumentFile(child);
            // A null filter keeps every child; the filter is given no second argument.
            if (filter == null || filter.accept(file, null))
                result.add(file);
        }
        return result.toArray(new ExplorerFile[0]);
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public boolean canRead() {
        return exists();
    }

    @Override
    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(context().getContentResolver(), document.getUri());
        } catch (Exception e) {
            Log.w("app.files", "Cannot delete " + getPath() + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean createFile() {
        try {
            // When the document already exists, or has no parent to create it in, this returns
            // whether it exists, so an existing document counts as success.
            if (exists() || document.parent == null) return exists();
            Uri made = DocumentsContract.createDocument(context().getContentResolver(), document.parent.getUri(), "application/octet-stream", getName());
            // This file becomes the new document.
            if (made != null) document.uri = made;
            return made != null;
        } catch (Exception e) {
            Log.w("app.files", "Cannot create " + getPath() + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean makeDirectory(boolean recursive) {
        if (exists() || document.parent == null) return exists();
        SafDocument made = document.parent.createDirectory(getName());
        // This folder becomes the new document.
        if (made != null) document.uri = made.uri;
        return made != null;
    }

    @Override
    public boolean moveTo(ExplorerFile destination) {
        // Only the destination's name is used: the document is renamed in place, not moved into
        // the destination's folder.
        return document.renameTo(destination.getName());
    }

    @Override
    public InputStream openStream() {
        try {
            return context().getContentResolver().openInputStream(document.getUri());
        } catch (Exception e) {
            Log.w("app.files", "Cannot read " + getPath() + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public OutputStream openOutputStream() {
        try {
            return context().getContentResolver().openOutputStream(document.getUri());
        } catch (Exception e) {
            Log.w("app.files", "Cannot write " + getPath() + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public Uri toUri() {
        return document.getUri();
    }

    private Context context() {
        // Prefers the context the document carries and falls back to the application-wide one from
        // lib3c_root.
        return document.context != null ? document.context : lib3c.lib3c_root.getContext();
    }
}
