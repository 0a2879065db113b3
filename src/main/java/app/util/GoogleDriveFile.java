package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import lib3c.lib3c_root;
import lib3c.ui.browse.activities.lib3c_google_drive_access;

public final class GoogleDriveFile extends FileItem {
    private static final String GOOGLE_DRIVE_PREFIX = "gd://";
    public String path;
    /**
     * Shared Drive client; while it is null, requestSignIn retries sign-in and the quota calls end
     * in their catch block.
     */
    public static Drive driveService;
    /**
     * Drive ID of this entry, "root" for the root, and null until resolution succeeds.
     */
    public String fileId;
    /**
     * ID of the containing folder; setPath sets "root" for top-level names, and deeper paths get
     * it from resolveFileId, getParent or the listing constructor.
     */
    public String parentId;
    /**
     * Mime type reported by Drive, cached by getMimeType2 and the listing constructor; folder
     * detection looks for the substring "folder" in it.
     */
    public String driveMimeType;
    
    // Shared request queue for all Google Drive API calls
    public static final RequestQueue requestQueue = new RequestQueue(2);

    // Cache of resolved file IDs by path
    public static final HashMap <String, String> idCache = new HashMap<>();

    /**
     * Does nothing once driveService is set. Otherwise it invokes the access activity's static
     * GoogleSignIn(Activity) method by reflection and only logs a failure, so callers carry on
     * whether or not sign-in worked.
     */
    public static void requestSignIn() {
        if (driveService == null) {
            // Call the access activity's GoogleSignIn method by reflection
            try {
                int status = lib3c_google_drive_access.status;
                Class[] parameterTypes = {Activity.class};
                // The receiver is null because the method is static, and the single Activity
                // argument is passed as null as well.
                lib3c_google_drive_access.class.getDeclaredMethod("GoogleSignIn", parameterTypes).invoke(null, new Object[]{null});
            } catch (Exception e) {
                Log.e("3c.files", "Failed to call GoogleSignIn", e);
            }
        }
    }

    /**
     * Retries sign-in, then opens the access activity when there is still no client or the error
     * can be resolved by the user; any other error is not logged here.
     */
    public static void handleAuthError(Exception e) {
        // Try sign in first
        requestSignIn();

        // No service or need result
        if (driveService == null || e instanceof UserRecoverableAuthIOException) {
            try {
                Context context = lib3c_root.getContext();
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), "lib3c.ui.browse.activities.lib3c_google_drive_access");
                // The activity is started from the application context rather than from an
                // activity, so it needs the NEW_TASK flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lib3c_root.getContext().startActivity(intent);
            } catch (Exception ex) {
                Log.e("3c.files", "Cannot open authorization activity", ex);
            }
        }
    }

    /**
     * Empty instance used by getParent, which fills in the path and IDs itself.
     */
    public GoogleDriveFile() {
        super();
    }

    public GoogleDriveFile(String file) {
        super();

        // Process path
        setPath(file);

        // Resolve the file ID if the path did not set it
        if (fileId == null) {
            resolveFileId(path);
        }
        // Reached when resolution found an ID but left parentId unset, as on an idCache hit for
        // the whole path, which returns before the level walk.
        if (fileId != null && !fileId.equals("root") && parentId == null) {
            GoogleDriveFile parent = (GoogleDriveFile) getParent();
            parentId = parent != null ? parent.fileId : null;
        }
    }

    /**
     * Builds a child from a Drive listing entry, taking the ID, times, size and type from that
     * entry so that no request is made.
     */
    public GoogleDriveFile(String parentId, String parentPath, File driveFile) {
        super();
        // setPath only fills parentId for top-level names, so the listing parent's ID is assigned
        // explicitly afterwards.
        setPath(PathUtils.combinePath(parentPath, driveFile.getName()));
        this.parentId = parentId;
        // the path must be relative, do not prefix with "/"
        if (path.startsWith("/")) path = path.substring(1);
        fileId = driveFile.getId();
        DateTime modifiedTime = driveFile.getModifiedTime();
        // Falls back to the creation time when Drive leaves the modified time empty.
        if (modifiedTime == null) modifiedTime = driveFile.getCreatedTime();
        if (modifiedTime != null) cachedModified = modifiedTime.getValue();
        Long size = driveFile.getSize();
        if (size != null) {
            cachedSize = size;
        }
        // A value of -1 would make length() ask Drive again, so a listing entry without a size,
        // such as a folder, is recorded as 0.
        if (cachedSize == -1L) cachedSize = 0L;

        driveMimeType = driveFile.getMimeType();
        // Uses the same folder test and the same fileType values, 2 and 3, as getType.
        if (driveMimeType.contains("folder")) {
            fileType = 2;
        } else {
            fileType = 3;
            String ext = driveFile.getFileExtension();
            // Appends Drive's extension when the name lacks it; for example, the name report with
            // extension pdf becomes report.pdf in path and getName().
            if (ext != null && !path.endsWith(ext)) {
                path = path + "." + ext;
            }
        }
    }

    public final void setPath(String file) {
        // Process path
        if (file == null || file.equals("/"))
            path = "";
        else {
            int idx = file.indexOf(GOOGLE_DRIVE_PREFIX);
            if (idx != -1) {
                path = file.substring(GOOGLE_DRIVE_PREFIX.length());
            } else {
                path = file;
            }
        }
        // Remove ending slashes
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);

        // Remove leading slashes
        if (path.startsWith("/"))
            path = path.substring(1);

        // Empty path is /
        if (path.length() == 0) {
            // use an empty path for root
            fileId = "root";
            path = "";
        }
        else if (path.indexOf('/') == -1) {
            // parentId is set only on base level
            parentId = "root";
        }
    }

    /**
     * Resolves the file ID of the given path level by level, caching the ID of each level.
     * The parent ID is set when the last level is reached.
     */
    public final void resolveFileId(final String path) {
        // Skip on the main thread, as the lookup may block the UI
        if (fileId != null || Looper.getMainLooper().getThread().equals(Thread.currentThread()))
            return;

        // First looks into cache
        String id = idCache.get(path);
        // A cache hit for the whole path sets fileId and returns without touching parentId.
        if (id != null) {
            fileId = id;
            return;
        }

        new Date();

        String currentId;
        boolean isLast = false;

        // Split the path in parts
        currentId = "root";
        String dirName;
        String dirFullName = "";
        // Walks one level per pass; for a/b/c it looks up a under root, b under the ID of a, and c
        // under the ID of b, while dirFullName grows to a, a/b and a/b/c as idCache keys.
        int idx = path.indexOf("/");
        String pathLeft = path;
        // Runs while a slash remains or the final segment is still unprocessed. Afterwards fileId
        // and the cache entry for the full path take the last currentId, which can be null.
        while (idx != -1 || pathLeft.length() != 0) {
            boolean continuing = true;
            if (idx != -1) {
                dirName = pathLeft.substring(0, idx);
            }
            else {
                dirName = pathLeft;
                continuing = false;
                isLast = true;
            }

            StringBuilder fullNameBuilder = new StringBuilder(dirFullName);
            if (dirFullName.length() != 0) fullNameBuilder.append("/");
            // The cumulative path serves as the cache key for each level, so sibling paths that
            // share a prefix reuse the IDs already found for that prefix.
            dirFullName = fullNameBuilder.append(dirName).toString();

            try {
                requestSignIn();
                id = idCache.get(dirFullName);
                if (id == null) {
                    // Sends currentId and dirName to the queue to get a FileList, then a second
                    // queued task turns that list into its files.
                    FileList result = (FileList) requestQueue.execute(new TwoArgTask(14, currentId, dirName));
                    Objects.requireNonNull(result);
                    List<File> files = (List<File>) requestQueue.execute(new OneArgTask(19, result));
                    if (files != null && files.size() >= 1) {
                        if (files.size() > 1) {
                            for (File file : files) {
                            }
                        }
                        // On the last level, parentId takes the ID of the folder that was
                        // searched, before currentId moves to the match.
                        if (isLast) {
                            parentId = currentId;
                        }
                        // When several entries share the name, the first one returned is used and
                        // cached.
                        currentId = files.get(0).getId();
                        idCache.put(dirFullName, currentId);
                    }
                    else {
                        if (isLast) {
                            parentId = currentId;
                        }
                        // When nothing matches, currentId becomes null for the following levels.
                        currentId = null;
                    }
                }
                else {
                    if (isLast) {
                        parentId = id;
                    }
                    currentId = id;
                }
            }
            catch (Exception e) {
                // On any failure the walk stops without setting fileId or caching the full path;
                // if the failing level was the last, parentId still gets the folder that was being
                // searched.
                handleAuthError(e);
                if (isLast) {
                    parentId = currentId;
                }
                return;
            }

                // Moves on to the text after the slash; after the final segment pathLeft is
                // emptied so that the loop ends.
                if (continuing) {
                    pathLeft = pathLeft.substring(idx + 1);
                    idx = pathLeft.indexOf("/");
                } else {
                    pathLeft = "";
                }

        }

        new Date();

        // Update the file ID
        fileId = currentId;

        // Update the cache
        idCache.put(path, currentId);
    }

    /**
     * Builds a Drive search for this name under parentId, using root when it is unknown.
     * Backslashes are escaped before quotes so that the added escapes are not doubled; for
     * example, the name it's becomes name = 'it\'s'.
     */
    public final String buildQuery() {
        // Escape the name for the Drive query
        return "'" + (parentId == null ? "root" : parentId) +
                "' in parents and name = '" + getName().replace("\\", "\\\\").replace("'", "\\'") +
                "' and trashed = false";
    }

    /**
     * Fetches the size once. With a known ID a queued task is run on this entry directly;
     * otherwise a query result feeds a second task. A size that is still unknown is then stored as
     * 0, so Drive is not asked again.
     */
    @Override
    public final long length() {
        if (cachedSize == -1L) {
            try {
                // sub files won't be resolved before we get their length
                // so we can trick this by resolving all fileId up to here
                if (fileId == null && parentId == null && path.indexOf('/') != -1) {
                    resolveFileId(path);
                }
                if (fileId != null) {
                    requestSignIn();
                    requestQueue.execute(new DriveFileTask(this, 9));
                } else {
                    requestSignIn();
                    FileList query = (FileList) requestQueue.execute(new DriveFileTask(this, 10));
                    requestQueue.execute(new TwoArgTask(13, this, query));
                }
                if (cachedSize == -1L) {
                    cachedSize = 0L;
                }
            }
            catch (Exception e) {
                handleAuthError(e);
            }
        }
        return cachedSize;
    }

    /**
     * Deletes by ID after resolving it if needed and drops the path from idCache. Success is
     * judged by a following exists() call, which makes another request.
     */
    @Override
    public final boolean delete() {
        try {
            requestSignIn();
            if (fileId == null) resolveFileId(path);
            requestQueue.execute(new DriveFileTask(this, 6));
            idCache.remove(path);
            return !exists();
        }
        catch (Exception e) {
            handleAuthError(e);
        }
        return false;
    }

    /**
     * Checks in stages: the root always exists, and a nested path with no IDs is resolved, where a
     * found ID counts as existing without a further request. A known ID is confirmed with a queued
     * lookup; otherwise the name is searched under parentId, and exactly one match counts, with
     * its ID kept.
     */
    @Override
    public final boolean exists() {
        try {
            if (fileId != null && fileId.equals("root")) return true;
            requestSignIn();
            if (fileId == null && parentId == null && path.indexOf('/') != -1) {
                resolveFileId(path);
                if (fileId != null) return true;
            }
            if (fileId != null) {
                File result = (File) requestQueue.execute(new DriveFileTask(this, 11));
                return result != null;
            }
            // Without a parent ID there is no folder to search in.
            if (parentId == null) return false;
            FileList query = (FileList) requestQueue.execute(new DriveFileTask(this, 1));
            Objects.requireNonNull(query);
            List<File> files = (List<File>) requestQueue.execute(new OneArgTask(19, query));
            // Both zero matches and several matches report false.
            if (files == null || files.size() != 1) return false;
            fileId = files.get(0).getId();
            return true;
        }
        catch (Exception e) {
            handleAuthError(e);
        }
        return false;
    }

    /**
     * Returns null for the root and a root entry for top-level paths. Otherwise it returns a
     * folder entry for the path before the last slash, with this entry's parentId as its fileId,
     * and rebuilds ancestors recursively to fill that entry's parentId unless its ID is root.
     */
    @Override
    public final ExplorerFile getParent() {
        if ((fileId != null && fileId.equals("root")) || path.length() == 0) return null;
        int idx = path.lastIndexOf('/');
        if (idx != -1) {
            String parentPath = path.substring(0, idx);

            GoogleDriveFile entry = new GoogleDriveFile();
            entry.setPath(parentPath);
            entry.fileType = 2;
            entry.fileId = parentId;
            // we must resolve the parent ID if we do not know it already
            if (parentPath.length() != 0 && (entry.fileId == null || !entry.fileId.equals("root"))) {
                GoogleDriveFile parent = (GoogleDriveFile) entry.getParent();
                if (parent != null) {
                    entry.parentId = parent.fileId;
                }
            }
            return entry;
        }
        // Parent is root
        return new GoogleDriveFile("");
    }

    /**
     * Calls the Drive about endpoint directly rather than through requestQueue and asks only for
     * the two quota fields.
     */
    @Override
    public final long getFreeSpace() {
        try {
            requestSignIn();
            About about = driveService.about().get().setFields("storageQuota/limit,storageQuota/usage").execute();
            About.StorageQuota storageQuota = about.getStorageQuota();
            // Returns the free space in KiB; for example, a limit of 16106127360 bytes and usage
            // of 1073741824 bytes give 14680064. A missing limit or usage fails the unboxing and
            // ends in the catch, which returns 0.
            return (storageQuota.getLimit() - storageQuota.getUsage()) / 1024;
        }
        catch (Exception e) {
            handleAuthError(e);
        }
        return 0;
    }

    /**
     * Makes the same direct call but requests only usage, converted from bytes to KiB.
     */
    @Override
    public final long getUsedSpace() {
        try {
            requestSignIn();
            About about = driveService.about().get().setFields("storageQuota/usage").execute();
            About.StorageQuota storageQuota = about.getStorageQuota();
            return storageQuota.getUsage() / 1024;
        }
        catch (Exception e) {
            handleAuthError(e);
        }
        return 0;
    }

    /**
     * Fetches the Drive mime type once. The root is fixed as "folder", a known ID runs a queued
     * task on this entry whose return value is ignored, and an unresolved file is searched by
     * name, keeping the ID and type only for a single match. If no Drive type is found, the
     * superclass result is returned.
     */
    @Override
    public final String getMimeType2() {
        if (driveMimeType == null) {
            try {
                requestSignIn();
                if (fileId == null && parentId == null && path.indexOf('/') != -1) {
                    resolveFileId(path);
                }
                if (fileId != null) {
                    if (fileId.equals("root")) {
                        driveMimeType = "folder";
                    } else {
                        requestQueue.execute(new DriveFileTask(this, 7));
                    }
                } else {
                    FileList result = (FileList) requestQueue.execute(new DriveFileTask(this, 8));
                    Objects.requireNonNull(result);
                    List<File> values = (List<File>) requestQueue.execute(new OneArgTask(19, result));
                    if (values != null && values.size() == 1) {
                        fileId = values.get(0).getId();
                        driveMimeType = values.get(0).getMimeType();
                    }
                }
            }
            catch (Exception e) {
                handleAuthError(e);
            }
        }

        if (driveMimeType != null) return driveMimeType;

        return super.getMimeType2();
    }

    /**
     * Returns the last path segment, which is empty for the root; "/" is returned only while path
     * is still null, as on a default-constructed instance before setPath runs.
     */
    @Override
    public final String getName() {
        if (path == null) return "/";

        int idx = path.lastIndexOf('/');
        if (idx != -1) {
            return path.substring(idx + 1);
        }
        return path;
    }

    /**
     * Returns the path with the gd:// prefix.
     *
     * @return the full path of this file.
     */
    @Override
    public final String getPath() {
        return GOOGLE_DRIVE_PREFIX + path;
    }

    /**
     * Sets fileType instead of returning it. The root is a folder without any request, and every
     * other entry goes through getMimeType2, which may query Drive.
     */
    @Override
    public final void getType() {
        if (fileId == null) resolveFileId(path);
        // root path
        if (fileId != null && fileId.equals("root")) {
            fileType = 2;
        }
        else
        if (getMimeType2().contains("folder")) {
            fileType = 2;
        } else {
            fileType = 3;
        }
    }

    /**
     * Lists the children of this folder's ID through two queued tasks and wraps each child with
     * the listing constructor. If an error occurs, the entries gathered so far are still returned.
     */
    @Override
    public final ExplorerFile[] listFiles(FileEntryFilter filter) {
        List<ExplorerFile> result = new ArrayList<>();
        try {
            if (fileId == null) {
                resolveFileId(path);
            }
            requestSignIn();
            FileList query = (FileList) requestQueue.execute(new DriveFileTask(this, 2));
            Objects.requireNonNull(query);
            List<File> driveFiles = (List<File>) requestQueue.execute(new OneArgTask(19, query));
            if (driveFiles != null) {
                for (File driveFile : driveFiles) {
                    // Passing this fileId and path gives each child its parent ID and full path
                    // without any further resolution.
                    GoogleDriveFile gd = new GoogleDriveFile(fileId, path, driveFile);
                    result.add(gd);
                }
            }
        }
        catch (Exception e) {
            handleAuthError(e);
        }

        return result.toArray(new ExplorerFile[0]);
    }

    @Override
    public final boolean isCloudFile() {
        return true;
    }

    /**
     * Fetches the modified time once, by ID when it is known or by a name search that keeps only a
     * single match. The value stays -1 when nothing is found or a request fails, so a later call
     * tries again.
     */
    @Override
    public final long lastModified() {
        if (cachedModified == -1L) {
            try {
                requestSignIn();
                // sub files won't be resolved before we get their last modified time
                // so we can trick this by resolving all fileId up to here
                if (fileId == null && parentId == null && path.indexOf('/') != -1) {
                    resolveFileId(path);
                }
                if (fileId != null) {
                    File result = (File) requestQueue.execute(new DriveFileTask(this, 3));
                    cachedModified = result.getModifiedTime().getValue();
                } else {
                    List<File> files = (List<File>) requestQueue.execute(new DriveFileTask(this, 4));
                    if (files != null && files.size() == 1) {
                        fileId = files.get(0).getId();
                        cachedModified = files.get(0).getModifiedTime().getValue();
                    }
                }
            } catch (Exception e) {
                handleAuthError(e);
            }
        }
        return cachedModified;
    }


    //InputStream Version
    @Override
    public final InputStream openStream() {
        // Without a resolvable ID there is nothing to download, so null is returned; otherwise the
        // queued task's result is returned as the content stream.
        if (fileId == null) resolveFileId(path);
        if (fileId != null) {
            try {
                requestSignIn();
                return (InputStream) requestQueue.execute(new DriveFileTask(this, 0));
            } catch (Exception e) {
                handleAuthError(e);
            }
        }
        return null;
    }

    //OutputStream Version
    @Override
    public final OutputStream openOutputStream() {
        // Replaces rather than updates: an existing entry with this name is deleted first, then an
        // upload stream is built from the files resource returned by the queue, the parent ID and
        // the name.
        try {
            requestSignIn();
            if (exists()) {
                delete();
            }
            return new DriveUploadStream(
                    (Drive.Files) requestQueue.execute(new IndexedTask(23)),
                    parentId,
                    getName()
            );
        }
            catch (Exception e) {
                handleAuthError(e);
            }
            return null;
    }

    /**
     * Valid only once a Drive client exists and a path has been set.
     */
    @Override
    public final boolean isValid() {
        return driveService != null && path != null;
    }

    /**
     * Returns true at once if the folder already exists. Otherwise it creates a Drive file with
     * the folder mime type, named after the last segment, and records the new ID and the directory
     * type.
     */
    @Override
    public final boolean makeDirectory(boolean confirm) {
        if (exists()) return true;

        File dir = new File();
        dir.setName(getName());
        // make sure to add the parent ID (unless we are on root)
        if (parentId == null) {
            // When parentId is unknown, the parent entry is resolved so that the new folder lands
            // in the right place.
            GoogleDriveFile parent = (GoogleDriveFile) getParent();
            if (parent != null) {
                if (parent.fileId == null) parent.resolveFileId(parent.path);
                parentId = parent.fileId;
            }
        }
        // A root parent is not added, so root-level folders are created without a parents list.
        if (parentId != null && !parentId.equals("root")) {
            List<String> parents = new ArrayList<>(Collections.singleton(parentId));
            dir.setParents(parents);
        }
        dir.setMimeType("application/vnd.google-apps.folder");

        try {
            requestSignIn();
            File newDir = (File) requestQueue.execute(new OneArgTask(18, dir));
            fileId = newDir.getId();
            fileType = 2;
            return true;
        }
        catch (Exception e) {
            handleAuthError(e);
        }
        return false;
    }

    /**
     * Handles re-parenting and renaming separately, each only when needed, and returns false for
     * destinations that are not Drive entries. When the parent IDs differ, the current parents are
     * fetched, joined with commas and passed with both entries to a queued task; a different name
     * triggers a separate rename task.
     */
    @Override
    public final boolean moveTo(ExplorerFile destination) {
        if (!(destination instanceof GoogleDriveFile)) return false;

        GoogleDriveFile gdf = (GoogleDriveFile) destination;

        try {
            if (parentId == null || !parentId.equals(gdf.parentId)) {
                if (fileId == null) resolveFileId(path);
                // When the destination's parent ID is unknown, it is taken from the fileId of the
                // entry returned by the destination's getParent.
                if (gdf.parentId == null)
                    gdf.parentId = ((GoogleDriveFile) gdf.getParent()).fileId;
                if (fileId == null || gdf.parentId == null)
                    return false;

                requestSignIn();
                // get the old parents
                List<String> parents = ((File) requestQueue.execute(new DriveFileTask(this, 5))).getParents();

                // Join with commas
                StringBuilder builder = new StringBuilder();
                for (String parent : parents) {
                    if (builder.length() != 0) builder.append(',');
                    builder.append(parent);
                }
                // move the file only if the destination of the move has different parents
                // this allows for a simple rename using moveTo()
                if (!builder.toString().equals(gdf.parentId)) {
                    // set the new parents and remove the old ones
                    requestQueue.execute(new ThreeArgTask(
                            10,
                            this,
                            gdf,
                            builder
                    ));
                }
            }

            // rename the file if required
            if (!getName().equals(gdf.getName())) {
                requestQueue.execute(new TwoArgTask(12, this, gdf));
            }

            // The cached ID for the old path is dropped, and the new path is not cached here.
            idCache.remove(path);
            return true;
        }
        catch (Exception e) {
            handleAuthError(e);
        }

        return false;
    }

    /**
     * No random-access stream is provided for Drive files, so callers always get null.
     */
    @Override
    public final SeekableStream openRawStream() {
        return null;
    }

}
