/*
 * Represents a document or directory reached through Android's Storage Access Framework. Metadata
 * comes from single-column ContentResolver queries, and changes to the tree go through
 * DocumentsContract. fromTreeUri builds the root from a tree Uri; createDirectory and listFiles
 * produce children whose parent is the current object and which share its context. In mode 0,
 * createDirectory, listFiles and renameTo throw UnsupportedOperationException, while the query
 * methods behave as in mode 1. Query failures are logged and mapped to null, 0 or false instead of
 * being thrown.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public final class SafDocument {
    public final SafDocument parent;
    public Uri uri;
    public Context context;
    /**
     * Selects the branch each switch takes; the constructor taking a byte leaves it at the int
     * default of 0.
     */
    public int mode;

    public SafDocument(SafDocument parent) {
        this.mode = 0;
        this.parent = parent;
    }

    public SafDocument(SafDocument parent, byte unused) {
        this.parent = parent;
    }

    public SafDocument(SafDocument parent, Context context, Uri uri) {
        this.mode = 1;
        this.parent = parent;
        this.context = context;
        this.uri = uri;
    }

    /**
     * A tree Uri resolves to its root document, while a Uri that is already a document Uri keeps
     * its own document ID. The result has no parent and is in mode 1.
     */
    public static SafDocument fromTreeUri(Context context, Uri uri) {
        String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);
        if (DocumentsContract.isDocumentUri(context, uri))
            treeDocumentId = DocumentsContract.getDocumentId(uri);
        if (treeDocumentId != null) {
            Uri buildDocumentUriUsingTree = DocumentsContract.buildDocumentUriUsingTree(uri, treeDocumentId);
            if (buildDocumentUriUsingTree == null)
                throw new NullPointerException("Failed to build documentUri from a tree: " + uri);
            return new SafDocument(null, context, buildDocumentUriUsingTree);
        }
        // Reached only when no document ID was found; the caller gets null.
        ErrorReporter.report(uri, "Could not get document ID from Uri: ");
        return null;
    }

    public final boolean canWrite() {
        switch (mode) {
            case 0:
                return canWrite(context, uri);
            default:
                return canWrite(context, uri);
        }
    }

    public final SafDocument createDirectory(String str) {
        switch (mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                SafDocument file = null;
                Context context = this.context;
                Uri uri = this.uri;
                Uri created = null;
                try {
                    // The directory MIME type makes the provider create a folder named str; a null
                    // result or an exception yields null.
                    created = DocumentsContract.createDocument(context.getContentResolver(), uri, "vnd.android.document/directory", str);
                } catch (Exception e) {
                }
                if (created != null)
                    file = new SafDocument(this, context, created);
                return file;
        }
    }

    public final String getName() {
        switch (mode) {
            case 0:
                return queryForString(context, uri, "_display_name");
            default:
                return queryForString(context, uri, "_display_name");
        }
    }

    public final Uri getUri() {
        switch (mode) {
            case 0:
                return this.uri;
            default:
                return this.uri;
        }
    }

    public final boolean isFile() {
        switch (mode) {
            case 0:
                String mimeType = queryForString(context, uri, "mime_type");
                // True only for a non-empty MIME type other than the directory type; a missing row
                // or null column gives null and so false.
                return !"vnd.android.document/directory".equals(mimeType) && !TextUtils.isEmpty(mimeType);
            default:
                String mimeType1 = queryForString(context, uri, "mime_type");
                return !"vnd.android.document/directory".equals(mimeType1) && !TextUtils.isEmpty(mimeType1);
        }
    }

    /**
     * Returns 0 when the provider has no value, so a missing time cannot be told apart from the
     * epoch.
     */
    public final long lastModified() {
        switch (mode) {
            case 0:
                return queryForLong(context, uri, "last_modified");
            default:
                return queryForLong(context, uri, "last_modified");
        }
    }

    public final long length() {
        switch (mode) {
            case 0:
                return queryForLong(context, uri, "_size");
            default:
                return queryForLong(context, uri, "_size");
        }
    }

    public final SafDocument[] listFiles() {
        switch (mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                Context context = this.context;
                ContentResolver contentResolver = context.getContentResolver();
                // Children are listed through the tree, so each child Uri is built from this.uri
                // and stays under the same granted tree.
                Uri buildChildDocumentsUriUsingTree = DocumentsContract.buildChildDocumentsUriUsingTree(this.uri, DocumentsContract.getDocumentId(this.uri));
                ArrayList<Uri> arrayList = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(buildChildDocumentsUriUsingTree, new String[]{"document_id"}, null, null, null);
                    // A null cursor throws here, is caught below and logged, and the result is
                    // then an empty array; a failure partway keeps the children collected so far.
                    while (cursor.moveToNext()) {
                        arrayList.add(DocumentsContract.buildDocumentUriUsingTree(this.uri, cursor.getString(0)));
                    }
                } catch (Exception e) {
                    Log.w("DocumentFile", "Failed query: " + e);
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (RuntimeException rethrown) {
                            throw rethrown;
                        } catch (Exception ignored) {
                        }
                    }
                }
                Uri[] uris = arrayList.toArray(new Uri[0]);
                SafDocument[] documentFileArr = new SafDocument[uris.length];
                for (int i = 0; i < uris.length; i++) {
                    documentFileArr[i] = new SafDocument(this, context, uris[i]);
                }
                return documentFileArr;
        }
    }

    public final boolean renameTo(String str) {
        switch (mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                Context context = this.context;
                try {
                    // The provider may return a different Uri after renaming, so this.uri is
                    // replaced to keep later queries pointing at the document.
                    Uri renamed = DocumentsContract.renameDocument(context.getContentResolver(), this.uri, str);
                    if (renamed != null) {
                        this.uri = renamed;
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
        }
    }

    /**
     * Whether the app may write the document: granted write access and a writable document
     */
    public static boolean canWrite(Context context, Uri uri) {
        // Without granted write permission, the MIME type and flags are not consulted at all.
        if (context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != PackageManager.PERMISSION_GRANTED)
            return false;
        String type = queryForString(context, uri, DocumentsContract.Document.COLUMN_MIME_TYPE);
        int flags = (int) queryForLong(context, uri, DocumentsContract.Document.COLUMN_FLAGS);
        if (type == null || type.isEmpty()) return false;
        // A deletable document counts as writable whatever its type; otherwise directories need
        // create support and files need write support. E.g. a directory with only
        // FLAG_SUPPORTS_WRITE yields false.
        if ((flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0) return true;
        if (DocumentsContract.Document.MIME_TYPE_DIR.equals(type))
            return (flags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) != 0;
        return (flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0;
    }

    public static String queryForString(Context context, Uri uri, String column) {
        // try-with-resources skips close for a null cursor; only the first column of the first row
        // is read, and a SQL NULL gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getString(0);
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        }
        return null;
    }

    public static long queryForLong(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // A missing row, SQL NULL or failed query all return 0.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0);
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        }
        return 0;
    }
}
