package lib3c.files;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.util.DocumentCopyThread;
import app.util.ExplorerFile;
import app.util.FileFactory;
import app.util.FileItem;
import app.util.FileUtils;
import app.util.WorkerCallback;
import util.ProxyFileHelper;
import util.SeekableProxyCallback;
import app.util.SeekableStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class file_provider extends FileProvider {
    public static final HashMap<String, String> tokenToPath = new HashMap<>();
    /**
     * Reverse map, so the same path reuses its token; both maps are written together under the
     * tokenToPath lock.
     */
    public static final HashMap<String, String> pathToToken = new HashMap<>();

    public static String resolvePath(Uri uri) {
        if (isRemoteUri(uri)) {
            String path;
            synchronized (tokenToPath) {
                // Segment 1 is the token; an unknown token yields null.
                path = tokenToPath.get(uri.getPathSegments().get(1));
            }
            return path;
        }
        String path = uri.getPath();
        if (path != null) {
            // Example: "/root_files/data/x.txt" becomes "data/x.txt" here and "/data/x.txt" two
            // lines below, while "/all_files/Download/a.pdf" becomes "/sdcard/Download/a.pdf".
            path = path.replace("%2A", ":").replace("%2F", "/").replace("/root_files/", "");
            if (path.startsWith("/all_files/")) path = path.replace("/all_files/", "/sdcard/");
            // Paths that contain ":/" are left without a leading slash.
            if (!path.startsWith("/") && !path.contains(":/")) path = "/" + path;
        }
        return path;
    }

    public static Uri getRemoteUri(Context context, ExplorerFile file) {
        String authority = context.getPackageName() + ".fileprovider";
        try {
            // Goes through the content resolver to this provider's own call(), which accepts the
            // request only from the app's own uid.
            Bundle result = context.getContentResolver()
                    .call(Uri.parse("content://" + authority), "register_remote", file.getPath(), null);
            // A null bundle or a missing token falls through to the null return.
            String token = result != null ? result.getString("token") : null;
            if (token != null) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(authority)
                        .appendPath("remote")
                        .appendPath(token)
                        .appendPath(file.getName())
                        .build();
            }
        } catch (Exception e) {
            Log.e("3c.files", "file_provider.getRemoteUri failed for " + file.getDisplayPath(), e);
        }
        return null;
    }

    public static boolean isRemoteUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Needs at least "remote" and the token; the trailing name segment is only for display and
        // plays no part in resolving.
        return segments.size() >= 2 && "remote".equals(segments.get(0));
    }

    @Override
    public final Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Registration is accepted only from this app's uid; other callers and other methods go to
        // FileProvider's handling.
        if ("register_remote".equals(method) && arg != null && Binder.getCallingUid() == android.os.Process.myUid()) {
            synchronized (tokenToPath) {
                String token = pathToToken.get(arg);
                // An already registered path keeps its token, so sharing the same file twice gives
                // the same URI.
                if (token == null) {
                    token = UUID.randomUUID().toString();
                    pathToToken.put(arg, token);
                    tokenToPath.put(token, arg);
                }
                Bundle result = new Bundle();
                result.putString("token", token);
                return result;
            }
        }
        return super.call(method, arg, extras);
    }

    @Override
    public final String getType(@NonNull Uri uri) {
        String path = resolvePath(uri);
        if (path != null) {
            return FileFactory.fromPath(path).getMimeType2();
        }
        // A remote URI with an unknown token reports no type, rather than passing it to
        // FileProvider.
        if (isRemoteUri(uri)) {
            return null;
        }
        return super.getType(uri);
    }

    @Override
    public final String getTypeAnonymous(@NonNull Uri uri) {
        return getType(uri);
    }

    @Nullable
    public final ParcelFileDescriptor openSeekable(FileItem file) {
        // Needs API 26 (O) and an attached context; null tells callers to use a pipe instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getContext() == null) return null;

        SeekableStream stream = file.openRawStream();
        if (stream == null) return null;

        // A dedicated thread runs the proxy callbacks for this one open; on success it is handed
        // to the SeekableProxyCallback along with the stream.
        HandlerThread thread = new HandlerThread("file_provider " + file.getName());
        thread.start();
        try {
            StorageManager sm = getContext().getSystemService(StorageManager.class);
            return ProxyFileHelper.open(sm, new SeekableProxyCallback(stream, file.length(), thread), new Handler(thread.getLooper()));
        } catch (Exception e) {
            Log.e("3c.files", "file_provider.openSeekable failed for " + file.getDisplayPath(), e);
            // On failure, nothing else owns the thread or the stream, so both are released here.
            thread.quitSafely();
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    @Override
    public final AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        return openAssetFile(uri, mode, null);
    }

    @Override
    public final AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode, @Nullable CancellationSignal cancellationSignal) throws FileNotFoundException {
        String path = resolvePath(uri);
        if (path != null) {
            try {
                FileItem file = FileFactory.fromPath(path);
                ParcelFileDescriptor pfd = openSeekable(file);
                if (pfd != null) {
                    pfd.getStatSize();
                    // Offset 0 and unknown length expose the whole proxy descriptor.
                    return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
                }
                // Fallback when no seekable descriptor is available: the file is streamed through
                // a pipe, with its length passed along.
                return FileUtils.openAssetPipe(file, cancellationSignal, new WorkerCallback(12), file.length());
            } catch (IOException e) {
                Log.e("3c.files", "file_provider.openAssetFile Failed to send through input stream", e);
            }
        } else if (isRemoteUri(uri)) {
            // Remote URIs with unknown tokens are rejected here rather than passed to
            // FileProvider.
            throw new FileNotFoundException("Unknown remote file " + uri.getLastPathSegment());
        }
        // Reached after an IOException, or for URIs whose path is null.
        return super.openAssetFile(uri, mode);
    }

    @Override
    public final ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        return openFile(uri, mode, null);
    }

    @Override
    public final ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode, @Nullable CancellationSignal cancellationSignal) throws FileNotFoundException {
        String path = resolvePath(uri);
        if (path != null) {
            try {
                FileItem file = FileFactory.fromPath(path);
                ParcelFileDescriptor pfd = openSeekable(file);
                if (pfd != null) return pfd;

                // Stream the file over via a pipe so we don't have to have the entire file with us
                ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                // The read end goes to the caller, and the copy thread writes into the other end.
                ParcelFileDescriptor read = pipe[0];
                ParcelFileDescriptor write = pipe[1];

                WorkerCallback callback = new WorkerCallback(12);

                // Copy the file into the pipe on a separate thread
                new DocumentCopyThread(file, new ParcelFileDescriptor.AutoCloseOutputStream(write), cancellationSignal, callback).start();
                return read;
            } catch (IOException e) {
                Log.e("3c.files", "file_provider.openFile Failed to send through input stream", e);
            }
        } else if (isRemoteUri(uri)) {
            throw new FileNotFoundException("Unknown remote file " + uri.getLastPathSegment());
        }
        return super.openFile(uri, mode);
    }

    @Override
    public final Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        String path = resolvePath(uri);
        if (path != null) {
            ExplorerFile file = FileFactory.fromPath(path);
            // Callers that pass no projection get the name and size.
            if (projection == null) {
                projection = new String[] {
                        OpenableColumns.DISPLAY_NAME,
                        OpenableColumns.SIZE,
                };
            }
            String[] cols = new String[projection.length];
            Object[] values = new Object[projection.length];
            int i = 0;
            // Keep only the supported columns
            for (String column : projection) {
                if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                    cols[i] = OpenableColumns.DISPLAY_NAME;
                    values[i++] = file.getName();
                } else if (OpenableColumns.SIZE.equals(column)) {
                    cols[i] = OpenableColumns.SIZE;
                    values[i++] = file.length();
                } else if (MediaStore.MediaColumns.MIME_TYPE.equals(column)) {
                    cols[i] = MediaStore.MediaColumns.MIME_TYPE;
                    values[i++] = file.getMimeType2();
                } else if (MediaStore.MediaColumns.DATA.equals(column)) {
                    cols[i] = MediaStore.MediaColumns.DATA;
                    values[i++] = null;
                }
            }
            // Realloc arrays to drop unused items
            String[] tmp = new String[i];
            System.arraycopy(cols, 0, tmp, 0, i);
            cols = tmp;
            Object[] tmp_r = new Object[i];
            System.arraycopy(values, 0, tmp_r, 0, i);
            values = tmp_r;
            // Always exactly one row, for the resolved file.
            MatrixCursor mc = new MatrixCursor(cols, 1);
            mc.addRow(values);
            return mc;
        }
        if (isRemoteUri(uri)) {
            if (projection == null) {
                projection = new String[] {
                        OpenableColumns.DISPLAY_NAME,
                        OpenableColumns.SIZE,
                };
            }
            // An unknown remote token gives an empty cursor with the requested columns.
            return new MatrixCursor(projection, 0);
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
