/*
 * Loads per-file details and preview bitmaps for the explorer and keeps a disk cache of previews.
 * loadDetails fills in size, date and, for root-only files, owner info in the shared
 * FileEntry.cache, or only a placeholder when quick. loadPreview reads a cached JPEG first;
 * failing that it builds a thumbnail from an image, or from a video frame through
 * MediaMetadataRetriever, and writes it to the cache folder. After every 50 saves it calls
 * trimCache, which resets savedCount and deletes cache files until the folder fits the limit.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.TrafficStats;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;

import ccc71.explorer.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import lib3c.lib3c_root;
import lib3c.files.data.FileEntry;

public final class FileDetails extends FileEntry {

    /**
     * Counts previews saved since the last trim; loadPreview trims at 50, and trimCache resets it
     * to 0 while holding lock.
     */
    public static volatile int savedCount = 0;
    public static final Object lock = new Object();
    /**
     * These two are held only while loadPreview reads a video frame; releaseRetriever closes both
     * and clears the retriever.
     */
    public MediaMetadataRetriever retriever;
    public RangeDataSource dataSource;

    public FileDetails() {
        this.retriever = null;
        this.dataSource = null;
    }

    /**
     * Uses the external cache folder, or the internal one when getExternalCacheDir returns null.
     * Each / and \ in the absolute path becomes $, so /sdcard/a/b.jpg is cached as
     * $sdcard$a$b.jpg, and all previews sit in one flat folder. A null file returns the cache
     * folder itself, which is how trimCache finds it.
     */
    public static ExplorerFile cacheFileFor(final ExplorerFile file) {
        final Context ctx = lib3c_root.getContext();
        File cacheDir = ctx.getExternalCacheDir();
        if (cacheDir == null)
            cacheDir = ctx.getCacheDir();
        if (file == null) {
            return FileFactory.fromPath(cacheDir.getPath()).resolve();
        }
        String fileName = file.getAbsolutePath().replace("/", "$").replace("\\", "$");
        return PathUtils.getChild(cacheDir.getPath(), fileName).resolve();
    }

    /**
     * Returns the cached details when they hold a size of 0 or more, and fills them in otherwise.
     * The full path casts file to FileItem, measures a folder recursively with
     * FileUtils.computeSize, and returns null without caching anything if the task is cancelled,
     * so task_interface must be given for folders.
     */
    public static FileEntry loadDetails(final ExplorerFile file, final boolean quick, final AppAsyncTask task_interface) {
        FileEntry details = null;

        // first check if we have the size or date in cache
        try {
            // The cache is shared between threads, so every access holds its monitor; a failed
            // lookup is only logged and then treated as a miss.
            synchronized (FileEntry.cache) {
                details = (FileEntry) FileEntry.cache.lookup(file);
            }
        } catch (final Exception e) {
            Log.e("3c.explorer", "Failed retrieving file details", e);
        }

        // A cached entry with size -1 or less, such as the -2 quick placeholder, is filled in
        // again using the same object.
        if (details == null || details.size <= -1) {
            if (details == null)
                details = new FileDetails();

            if (quick) {
                // Quick access: placeholder size, no date, empty name and path
                details.size = -2;
                details.lastModified = 0;
                details.path = "";
                details.name = "";
            } else {
                final FileItem internal = (FileItem) file;
                if (internal.isFolder()) {
                    // Cancellation is checked before and after the recursive walk, so a cancelled
                    // task never leaves a partial size in the cache.
                    if (task_interface.task.isCancelled()) return null;
                    details.size = (FileUtils.computeSize(internal.resolve(), task_interface));
                    if (task_interface.task.isCancelled()) return null;
                    internal.cachedSize = details.size;
                    details.selected = true;
                } else {
                    details.size = (internal.length());
                }
                if (details.lastModified == 0) {
                    details.lastModified = (internal.lastModified());
                }

                if ((details.name == null) || details.name.isEmpty()) {
                    // Owner info is fetched only for root-only files that are not SAF documents,
                    // and used only when getOwnerInfo returns exactly three parts: {a, b, c} gives
                    // name a and path "b : c".
                    if (internal.requiresRoot()) {
                        if (!(internal instanceof SafDocumentFile)) {
                            final String[] path = lib3c_root.getOwnerInfo(internal.getPath());
                            if (path != null && path.length == 3) {
                                details.name = (path[0]);
                                details.path = (path[1] + " : " + path[2]);
                            }
                        }
                    }
                }
            }
            // store the result
            boolean exists;
            // An entry already present under the file's key is left in place, so only details that
            // were not cached before get stored.
            synchronized (FileEntry.cache) {
                exists = FileEntry.cache.entries.containsKey(DetailCache.keyOf(file));
            }
            if (!exists) {
                synchronized (FileEntry.cache) {
                    FileEntry.cache.store(file, details);
                }
            }
        }

        return details;
    }

    /**
     * Extracts the EXIF segment from a JPEG stream, or returns null if none is found.
     */
    public static byte[] extractExif(final InputStream in) throws IOException {
        // Walks the JPEG header segments: the stream must open with the start-of-image marker
        // 0xFFD8, then each segment has a marker and a big-endian length that counts its own two
        // bytes, so the payload is length - 2 bytes.
        final DataInputStream input = new DataInputStream(in);
        if (input.readUnsignedShort() != 0xFFD8) {
            return null; // Not a legit jpeg
        }
        // At most 16 segments are read, which bounds the work when the EXIF block is missing or
        // lies further in.
        int count = 0;
        while (true) {
            if (count >= 16) return null;
            count += 1;
            final int marker = input.readUnsignedShort();
            // A pair not starting with 0xFF, start of scan (0xFFDA) or end of image (0xFFD9) ends
            // the header segments with no EXIF found.
            if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFDA || marker == 0xFFD9) {
                return null; // Not found
            }
            final int length = input.readUnsignedShort();
            if (length < 2) return null; // invalid segment length
            final byte[] segment = new byte[length - 2];
            input.readFully(segment);
            // EXIF sits in an APP1 segment (0xFFE1) whose payload, longer than 6 bytes here,
            // starts with "Exif".
            if (marker == 0xFFE1 && segment.length > 6) {
                if (segment[0] == 'E' && segment[1] == 'x' && segment[2] == 'i' && segment[3] == 'f') {
                    // found!
                    final ByteArrayOutputStream out = new ByteArrayOutputStream(length + 6);
                    out.write(new byte[]{});
                    out.write(segment);
                    out.write(new byte[]{});
                    return out.toByteArray();
                }
            }
        }
    }

    /**
     * Deletes cache files in the order IndexByValueComparator gives over their modification times,
     * until the folder size is at most targetSize. loadPreview refreshes a cached file's date each
     * time it is read. A targetSize of -1 only resets the counter.
     */
    public static void trimCache(final long targetSize) {
        synchronized (FileDetails.lock) {
            // The counter is reset before any early return, so the next trim comes 50 saves later
            // even when nothing gets deleted.
            savedCount = 0;
            if (targetSize == -1L) {
                return;
            }

            final ExplorerFile folder = cacheFileFor(null);
            // The starting size comes from getFolderSize, and each deleted file's length is
            // subtracted from it, so the loop stops as soon as this running figure fits.
            long size = lib3c_root.getFolderSize(folder.getPath());
            if (size <= targetSize) {
                return; // cache not too big
            }

            final ExplorerFile[] files = ((FileItem) folder).listFiles(null);
            if (files == null) return; // cannot list cache

            final long[] times = new long[files.length];
            final Integer[] indexes = new Integer[times.length];
            for (int i = 0; i < times.length; i++) {
                times[i] = files[i].lastModified();
                indexes[i] = i;
            }
            // Sorting indexes rather than the files keeps files and times aligned; the comparator
            // compares the times at the two indexes.
            Arrays.sort(indexes, new IndexByValueComparator(1, times));

            for (int i = 0; i < indexes.length; i++) {
                if (size <= targetSize) return;

                final ExplorerFile entry = files[indexes[i]];
                size -= entry.length();
                entry.delete();
            }
        }
    }

    /**
     * Each step catches any Throwable, so cleanup goes on after a failure. The retriever is
     * cleared last, so a second call does nothing. The data source is closed only from Android M,
     * the same level loadPreview checks before creating it, and from Android Q the retriever is
     * also closed through ValueMappings.closeResource.
     */
    public final void releaseRetriever() {
        // Release our retriever reference
        if (this.retriever != null) {
            if (this.dataSource != null && AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.M)) {
                try {
                    this.dataSource.close();
                } catch (final Throwable t) {
                    // ignore
                }
            }
            try {
                this.retriever.setDataSource((FileDescriptor) null);
            } catch (final Throwable ex) {
                // ignore it
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    ValueMappings.closeResource(this.retriever);
                } catch (final Throwable ex) {
                    // ignore it
                }
            }
            try {
                this.retriever.release();
            } catch (final Throwable ex) {
                // ignore it
            }
            this.retriever = null;
        }

    }

    /**
     * Sets thumbnail to a preview of file, or to null, trying in order: the cached JPEG; for image
     * extensions, an EXIF thumbnail and then a subsampled decode; for extensions in
     * ARCHIVE_EXTENSIONS_EMPTY, a platform video thumbnail and then a retriever frame.
     * task_interface may be null. A cancelled task makes it return without touching thumbnail.
     */
    public final void loadPreview(final ExplorerFile file, final PreviewLoader task_interface) {
        Bitmap bitmap = null;
        final ExplorerFile cacheFile = cacheFileFor(file);
        if (cacheFile.exists()) {
            InputStream fin = null;
            try {
                fin = cacheFile.openStream();
                // decodeStream gives null for an unreadable cache file, which falls through to
                // building the preview again.
                bitmap = BitmapFactory.decodeStream(fin);
                fin.close();
                // touch the timestamp
                new File(cacheFile.getPath()).setLastModified(System.currentTimeMillis());
            } catch (final IOException e) {
                Log.e("3c.explorer", "Failed to load cache preview from " + cacheFile.getAbsolutePath(), e);
                bitmap = null;
            }
        }
        if (bitmap == null) {
            final FileItem f = (FileItem) file;
            final String ext = f.getExtension();
            boolean matched = false;
            // Extensions are compared ignoring case, so "JPG" matches an entry "jpg".
            for (final String element : FileItem.IMAGE_EXTENSIONS) {
                if (ext.compareToIgnoreCase(element) == 0) {
                    matched = true;
                    break;
                }
            }
            int dp;
            if (matched) {
                TrafficStats.setThreadStatsTag(500);
                // The target edge is 128 dp converted to pixels; at a density of 2.0 this is 256
                // px.
                dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128, lib3c_root.getContext().getResources().getDisplayMetrics());
                // The EXIF shortcut is tried only for JPEG files that do not need root, and only
                // from Android N, where ExifInterface accepts a stream.
                if (!file.requiresRoot() && AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.N)) {
                    final String name = file.getName().toLowerCase(Locale.ROOT);
                    if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                        // Try direct EXIF read
                        final InputStream in = file.openStream();
                        if (in != null) {
                            try {
                                System.currentTimeMillis();
                                byte[] exif = null;
                                exif = extractExif(in);
                                if (exif != null) {
                                    bitmap = (new ExifInterface(new ByteArrayInputStream(exif))).getThumbnailBitmap();
                                    if (bitmap != null) {
                                        // The embedded thumbnail is kept only if twice its longer
                                        // side reaches dp. With dp 256, a 160x120 thumbnail gives
                                        // 320 and is kept, while an 80x60 one gives 160 and is
                                        // dropped.
                                        final int size = Math.max(bitmap.getWidth(), bitmap.getHeight()) * 2;
                                        if (size < dp) {
                                            // discard bitmap, it's too small
                                            bitmap = null;
                                        }
                                    }
                                }
                            } catch (final Throwable e) {
                                // ignore it
                            } finally {
                                try {
                                    in.close();
                                } catch (final IOException e) {
                                    // ignore it
                                }
                            }
                        }
                    }
                }

                if (bitmap == null) {
                    // Create on demand
                    /*
                     * We are using the BitmapFactory class to decode the
                     * Bitmap. Android provides BitmapFactory.Options Class which
                     * allows us to set inJustDecodeBounds. i.e., if
                     * inJustDecodeBounds is true, we are not going to decode the
                     * complete bitmap into memory and it just retrieves the
                     * dimension of the bitmap.
                     */
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    // Decode only the dimensions without decoding the bitmap
                    InputStream in = file.openStream();
                    BitmapFactory.decodeStream(in, null, options);
                    if (in != null) {
                        try {
                            in.close();
                        } catch (final IOException e) {
                            // ignore it
                        }
                    }
                    if (task_interface == null || !task_interface.task.isCancelled()) {
                        final int ow = options.outWidth;
                        final int oh = options.outHeight;
                        // Now we can calculate the scale the original bitmap should be scaled to:
                        if (ow > 1 && oh > 1) {
                            final int oldSize = Math.max(ow, oh);

                            // scale the image
                            final BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
                            // The sample size is the integer ratio of the longer side to dp, and
                            // BitmapFactory rounds it down to a power of two. A 4000x3000 image
                            // with dp 256 gives 15, which is decoded at 1/8 as 500x375; a result
                            // below 1 decodes at full size.
                            scaleOptions.inSampleSize = oldSize / dp;
                            in = file.openStream();
                            bitmap = BitmapFactory.decodeStream(in, null, scaleOptions);
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (final IOException e) {
                                    // ignore it
                                }
                            }
                        }
                    }
                }
                // On cancellation the cache write is skipped as well.
                if (task_interface != null && task_interface.task.isCancelled())
                    return;
            } else {
                matched = false;
                for (final String element : FileItem.ARCHIVE_EXTENSIONS_EMPTY) {
                    if (ext.compareToIgnoreCase(element) == 0) {
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    if (file.toFile() != null) { // only when a local file is available
                        bitmap = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    }
                    if (task_interface != null && task_interface.task.isCancelled())
                        return;
                    // When the platform thumbnail fails, from Android M a frame is read with
                    // MediaMetadataRetriever at a 256 dp target, and the finally block releases it
                    // whatever happens.
                    if (bitmap == null && AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.M)) {
                        try {
                            if (task_interface == null || !task_interface.task.isCancelled()) {
                                dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256, lib3c_root.getContext().getResources().getDisplayMetrics());
                                TrafficStats.setThreadStatsTag(200);
                                this.retriever = new MediaMetadataRetriever();
                                // Up to two attempts are made to set the data source. Success sets
                                // retry to 0 to leave the loop; an OutOfMemoryError drops every
                                // cached thumbnail and runs the collector before the second try.
                                for (int retry = 2; retry > 0; retry--) {
                                    try {
                                        final SeekableStream source = file.openRawStream();
                                        // Without a seekable stream, the path comes from
                                        // PathSupplier, polled every 100 ms for up to 20 rounds
                                        // (about 2 s), and is then passed on as it stands.
                                        if (source == null) {
                                            final PathSupplier supplier = new PathSupplier(file, task_interface);
                                            // wait up to 2 seconds for the path
                                            for (int wait = 20; wait > 0 && (String) supplier.result == null; wait--) {
                                                try {
                                                    Thread.sleep(100L);
                                                } catch (final InterruptedException ex) {
                                                    // ignore it
                                                }
                                            }
                                            this.retriever.setDataSource((String) supplier.result, new HashMap<String, String>());
                                        } else {
                                            // With a seekable stream, the retriever reads ranges
                                            // through RangeDataSource, bounded by file.length().
                                            this.dataSource = new RangeDataSource(source, file.length());
                                            this.retriever.setDataSource(this.dataSource);
                                        }
                                        retry = 0;
                                    } catch (final OutOfMemoryError ex) {
                                        // clear previews
                                        final Runtime runtime = Runtime.getRuntime();
                                        // Figures in MiB for the log: used is total minus free
                                        // heap, and the remaining headroom is max heap minus used.
                                        final long oldTotal = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
                                        final long oldFree = (runtime.maxMemory() / 1048576L) - oldTotal;
                                        Log.e("3c.explorer", "OOM, clearing previews for " + FileEntry.cache.size() + " file details - " + oldTotal + "MB used, " + oldFree + "MB free");
                                        // Remove previews
                                        synchronized (FileEntry.cache) {
                                            for (final Object entry : FileEntry.cache.values()) {
                                                ((FileEntry) entry).thumbnail = null;
                                            }
                                        }
                                        System.gc();
                                        runtime.totalMemory();
                                        runtime.freeMemory();
                                        runtime.maxMemory();
                                    }
                                }
                                if (task_interface == null || !task_interface.task.isCancelled()) {
                                    // Try retrieving
                                    if (AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.O_MR1))
                                        bitmap = VideoFrames.getScaledFrame(this.retriever, dp, dp);
                                    else bitmap = this.retriever.getFrameAtTime();

                                    // A frame whose width is not dp is scaled so its longer side
                                    // is dp, keeping the aspect: with dp 512, 1920x1080 becomes
                                    // 512x288 and 1080x1920 becomes 288x512.
                                    if (bitmap != null && bitmap.getWidth() != dp) {
                                        int w = bitmap.getWidth();
                                        int h = bitmap.getHeight();
                                        if (w > h) {
                                            h = h * dp / w;
                                            w = dp;
                                        } else {
                                            w = w * dp / h;
                                            h = dp;
                                        }

                                        // scale the image
                                        final int sw = bitmap.getWidth();
                                        final int sh = bitmap.getHeight();
                                        final float scaleWidth = ((float) w) / sw;
                                        final float scaleHeight = ((float) h) / sh;
                                        final Matrix matrix = new Matrix();
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, sw, sh, matrix, false);
                                    }
                                }
                            }
                        } catch (final Throwable e) {
                            Log.e("3c.explorer", "Cannot retrieve preview for " + file.getName() + ": " + e.getMessage());
                        } finally {
                            this.releaseRetriever();
                        }
                    }
                }
            }

            // A preview is saved only when the cache-size preference parses to a nonzero number.
            // The same value later reaches trimCache as targetSize, so -1 saves previews but never
            // trims.
            if (bitmap != null && Integer.parseInt(Prefs.getReader().getString(lib3c_root.getContext().getString(R.string.PREFSKEY_EXPLORER_CACHE_SIZE), "")) != 0) {
                // This whole block runs only when the cache gave no usable bitmap, so a preview
                // read from the cache is never written again.
                final ExplorerFile tmpFile = cacheFileFor(file);
                OutputStream out = null;
                try {
                    out = tmpFile.openOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    // Trim cache every 50 entries
                    savedCount++;
                    if (savedCount >= 50) {
                        final Context ctx = lib3c_root.getContext();
                        trimCache(Integer.parseInt(Prefs.getReader().getString(ctx.getString(R.string.PREFSKEY_EXPLORER_CACHE_SIZE), "")));
                    }
                } catch (final Exception e) {
                    // A failed write is only logged; the preview is still kept in memory below.
                    Log.e("3c.explorer", "Failed to save cache preview to " + tmpFile.getAbsolutePath(), e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (final IOException e) {
                            // ignore it
                        }
                    }
                }
            }
        }

        // store bitmap in file details
        this.thumbnail = bitmap;
    }
}
