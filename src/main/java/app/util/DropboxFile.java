/*
 * Represents a path in a Dropbox account as an explorer file, with all remote work done through
 * one static DbxClientV2 shared by every instance. Each operation first calls isClientReady, which
 * builds the client lazily from a saved credential or from the result left by the sign-in
 * activity, and starts sign-in when neither exists and loginAttempted is still false. Metadata
 * requests fill fileType (2 folder, 3 file), cachedSize and cachedModified, and listFiles sets
 * them for each child from the listing itself. Failures are logged and end as false, 0, null or a
 * partial list rather than exceptions.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import ccc71.explorer.R;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.TokenAccessType;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.json.JsonReader;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.util.LangUtil;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetMetadataError;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadUploader;
import com.dropbox.core.v2.users.SpaceAllocation;
import com.dropbox.core.v2.users.SpaceUsage;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import lib3c.lib3c_root;

public final class DropboxFile extends FileItem {
    /**
     * Path inside the account: empty for the root, otherwise beginning with "/".
     */
    public String path;
    /**
     * Built once by getRequestClient and reused for the client and for sign-in.
     */
    public static DbxRequestConfig requestClient;
    /**
     * Null until a credential is available; set once by initClient and then shared by every
     * instance.
     */
    public static DbxClientV2 dbxClient;
    /**
     * Set before the first sign-in attempt and never reset here, so sign-in is started only once.
     */
    public static boolean loginAttempted = false;
    public static String appKey = null;

    public DropboxFile(String path) {
        if (path.startsWith("")) {
            this.path = path.substring(6);
        } else {
            this.path = path;
        }
        // The empty root path is typed as a folder (2) right away; any other path gets a leading
        // "/", the form the API calls use.
        if (this.path.isEmpty()) {
            this.fileType = 2;
        } else {
            if (!this.path.startsWith("/"))
                this.path = "/" + this.path;
        }
    }

    public static boolean isClientReady() {
        // Called without an activity, so initClient falls back to lib3c_root.getContext() for
        // resources and preferences.
        if (dbxClient == null)
            initClient(null);
        return dbxClient != null;
    }

    public static DbxRequestConfig getRequestClient() {
        if (requestClient == null) {
            // Configure requests with long timeouts
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit timeunit = TimeUnit.MILLISECONDS;
            // Connecting may take up to 20 seconds and each read or write up to 120 seconds, so
            // long transfers are not cut off.
            builder.connectTimeout(20000, timeunit);
            builder.readTimeout(120000, timeunit);
            builder.writeTimeout(120000, timeunit);
            OkHttpClient requestConfig = builder.build();

            OkHttp3Requestor requestor = new OkHttp3Requestor(requestConfig);
            requestClient = DbxRequestConfig.newBuilder("").withHttpRequestor(requestor).build();
        }
        return requestClient;
    }

    public static void initClient(final Activity activity) {
        Context context = activity;
        if (activity == null) {
            context = lib3c_root.getContext();
        }
        if (appKey == null) {
            appKey = context.getString(R.string.drop_box_api_key);
        }
        if (dbxClient == null) {
            DbxCredential credentials = null;
            SharedPreferences prefs = context.getSharedPreferences("dropbox", 0);

            // The saved credential is looked up first, in the "dropbox" preferences under
            // "credential"; only without it is the result of AuthActivity read.
            String accessToken = prefs.getString("credential", null);
            if (accessToken == null) {
                Intent data = AuthActivity.result;
                if (data != null) {
                    String token;

                    String credential = "ACCESS_TOKEN";
                    String secret = "ACCESS_SECRET";
                    token = data.getStringExtra(credential);
                    String token2 = data.getStringExtra(secret);

                    String userId = data.getStringExtra("UID");
                    // All three extras must be present and non-empty, otherwise no credential is
                    // built and the sign-in step below may start.
                    if (token != null && !"".equals(token) && token2 != null && !"".equals(token2) && userId != null && !"".equals(userId)) {
                        String key = data.getStringExtra("CONSUMER_KEY");
                        String refreshToken = data.getStringExtra("REFRESH_TOKEN");
                        long expiresAt = data.getLongExtra("EXPIRES_AT", -1L);
                        // An expiry of -1 in the intent means none was given and is passed on as a
                        // null expiry.
                        credentials = new DbxCredential(token2, expiresAt >= 0 ? expiresAt : null, refreshToken, key, null);
                    }
                }

                // The credential is saved in its JSON form from toString, which the branch below
                // reads back with DbxCredential.Reader on later runs.
                if (credentials != null) {
                    // Save to shared preferences for next time
                    prefs.edit().putString("credential", credentials.toString()).apply();

                    // The copy used for this session is rebuilt with an expiry of -1, while the
                    // saved JSON keeps the original fields.
                    credentials = new DbxCredential(credentials.getAccessToken(), -1L, credentials.getRefreshToken(), credentials.getAppKey(), null);
                }
            } else {
                // parse saved credential
                try {
                    JsonReader<DbxCredential> reader = DbxCredential.Reader;
                    Object parsed;
                    try {
                        JsonParser input = new JsonFactory().createParser(accessToken);
                        try {
                            parsed = reader.readFully(input);
                        } finally {
                            input.close();
                        }
                    } catch (JsonParseException e) {
                        // Jackson parse errors become JsonReadException, caught below; other
                        // IOExceptions from reading a String are turned into an assertion error
                        // instead.
                        throw JsonReadException.fromJackson(e);
                    } catch (IOException e) {
                        throw LangUtil.mkAssert("IOException reading from String", e);
                    }
                    credentials = (DbxCredential) parsed;
                } catch (JsonReadException e) {
                    // Corrupted: the user has to sign in to dropbox again
                    Log.e("3c.files", "Credential dropbox data corrupted: ".concat(e.getMessage()));
                    // With the broken entry removed, the next attempt finds no saved credential
                    // and goes through sign-in.
                    prefs.edit().remove("credential").apply();
                }
            }
            // Start Dropbox API
            if (credentials != null) {
                // The client is created only when a credential was found or parsed; otherwise
                // dbxClient stays null and isClientReady reports false.
                dbxClient = new DbxClientV2(getRequestClient(), credentials);
            }

            // Login if needed
            if (!loginAttempted && dbxClient == null) {
                // The flag is set before any check below can throw, so a failed sign-in is not
                // retried on later calls.
                loginAttempted = true;
                ArrayList<String> scopes = new ArrayList<>();

                String apiKey = appKey;
                DbxRequestConfig requestConfig = getRequestClient();
                if (requestConfig != null) {
                    PackageManager packageManager = context.getPackageManager();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String scheme = "".concat(apiKey);
                    // The VIEW intent uses the redirect scheme built from the app key, so the
                    // query below finds every activity that could receive the sign-in answer.
                    intent.setData(Uri.parse(scheme + "://1/" + "connect"));

                    List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);

                    if (resInfos.size() == 0) {
                        // No handler means the manifest lacks the sign-in activity; this exception
                        // leaves initClient and isClientReady uncaught.
                        throw new IllegalStateException("URI scheme in your app's manifest is not set up correctly. You should have a " + AuthActivity.class.getName() + " with the scheme: " + (scheme));
                    }

                    // With more than one handler sign-in is not started at all; the warning can
                    // only be shown when the context is an Activity.
                    if (resInfos.size() > 1) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle("Security alert");
                        alert.setMessage("Another app on your phone may be trying to pose as the app you are currently using. The malicious app can't access your account, but linking to Dropbox has been disabled as a precaution. Please contact support@dropbox.com.");
                        alert.setPositiveButton("", null);
                        // a dialog needs an activity's window
                        if (context instanceof Activity) alert.show();
                    } else {
                        ResolveInfo resolveInfo = resInfos.get(0);
                        // The single handler must belong to this app's package, or the method
                        // throws instead of starting sign-in.
                        if ((resolveInfo != null ? resolveInfo.activityInfo : null) == null || !context.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                            throw new IllegalStateException("There must be a " + AuthActivity.class.getName() + " within your app's package registered for your URI scheme (" + scheme + "). However, it appears that an activity in a different package is registered for that scheme instead. If you have multiple apps that all want to use the same accesstoken pair, designate one of them to do authentication and have the other apps launch it and then retrieve the token pair from it.");
                        } else {
                            // Proceed with authentication but only if it is safe to do so.
                            StringBuilder scopeBuilder = new StringBuilder();
                            int count = 0;
                            // Scopes are joined with single spaces, so ["a", "b"] gives "a b".
                            for (String item : scopes) {
                                if (count > 0) {
                                    scopeBuilder.append(" ");
                                }
                                scopeBuilder.append(item);
                                count++;
                            }

                            String scope = scopeBuilder.toString();
                            // Offline access asks for a refresh token, which is stored with the
                            // credential.
                            TokenAccessType tokenAccessType = TokenAccessType.OFFLINE;
                            AuthActivity.Companion.setAuthParams$android_release(apiKey, null, null, null, null, null, tokenAccessType, requestConfig, DbxHost.DEFAULT, scope, null);
                            // Start the activity
                            Intent newIntent = new Intent(context, AuthActivity.class);
                            if (!(context instanceof Activity)) {
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // needed to start activity from nonactivity context
                            }
                            // The answer is picked up later, when a following initClient call
                            // finds AuthActivity.result.
                            context.startActivity(newIntent);
                        }
                    }
                } else {
                    throw new IllegalArgumentException("Invalid Dbx requestConfig for PKCE flow.");
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        return this.path != null;
    }

    @Override
    public String getAbsolutePath() {
        // The full path is built once and cached in the extension field, and path, display path
        // and URI getters all return that same string.
        if (extension == null) {
            extension = "" + path;
        }
        return extension;
    }

    @Override
    public String getPath() {
        return getAbsolutePath();
    }

    @Override
    public String getDisplayPath() {
        return getAbsolutePath();
    }

    @Override
    public String getPathUri() {
        return getAbsolutePath();
    }

    @Override
    public String getName() {
        if (path == null)
            return null;

        // The name is the text after the last slash: "/a/b.txt" gives "b.txt", and a path with no
        // slash is returned whole (-1 + 1 = 0).
        int ndx = path.lastIndexOf("/");
        return path.substring(ndx + 1);
    }

    @Override
    public boolean exists() {
        // The root always exists and needs no request.
        if (this.path.isEmpty()) {
            return true;
        }
        if (isClientReady()) {
            try {
                dbxClient.files().getMetadata(this.path);
                return true;
            } catch (GetMetadataErrorException e) {
                GetMetadataError errorValue = e.errorValue;
                // Only a path-not-found error means the item is missing; other errors are logged
                // and also return false.
                if (errorValue.isPath() && errorValue.getPathValue().isNotFound()) return false;
                Log.e("3c.files", "Failed exists file/folder " + this.getName(), e);
            } catch (Exception e) {
                Log.e("3c.files", "Failed exists file/folder " + this.getName(), e);
            }
        }
        return false;
    }

    @Override
    public long lastModified() {
        // -1 means not yet known; a folder gets 0, and a failed request leaves -1 so the next call
        // asks again.
        if (this.cachedModified == -1L && isClientReady()) {
            try {
                Metadata metadata = dbxClient.files().getMetadata(this.path);
                if (metadata instanceof FileMetadata) {
                    this.cachedModified = ((FileMetadata) metadata).getServerModified().getTime();
                } else if (metadata instanceof FolderMetadata) {
                    this.cachedModified = 0;
                    return this.cachedModified;
                }
            } catch (Exception ignored) {
            }
        }
        return this.cachedModified;
    }

    @Override
    public long length() {
        // Only files get a size from metadata, so for folders or on errors cachedSize stays -1 and
        // each call repeats the request.
        if (this.cachedSize == -1 && isClientReady()) {
            try {
                Metadata metadata = dbxClient.files().getMetadata(this.path);
                if (metadata instanceof FileMetadata) {
                    this.cachedSize = ((FileMetadata) metadata).getSize();
                }
            } catch (Exception ignored) {
            }
        }
        return this.cachedSize;
    }

    @Override
    public long getUsedSpace() {
        if (DropboxFile.isClientReady()) {
            try {
                SpaceUsage spaceUsage = dbxClient.users().getSpaceUsage();
                SpaceAllocation allocation = spaceUsage.getAllocation();
                long used = 0;
                if (allocation.isIndividual()) {
                    // Used space adds the individual usage and the team usage in whichever
                    // allocation kinds apply, then converts to KiB.
                    used += spaceUsage.getUsed();
                }
                if (allocation.isTeam()) {
                    used += allocation.getTeamValue().getUsed();
                }
                return used / 1024;
            } catch (Exception e2) {
                Log.e("3c.files", "Failed to delete file/folder " + this.getName(), e2);
            }
        }
        return 0;
    }

    @Override
    public long getFreeSpace() {
        if (isClientReady()) {
            try {
                SpaceUsage spaceUsage = dbxClient.users().getSpaceUsage();
                SpaceAllocation allocation = spaceUsage.getAllocation();
                long used = 0;
                long allocated = 0;
                if (allocation.isIndividual()) {
                    if (!allocation.isIndividual()) {
                        throw new IllegalStateException("Invalid tag: required Tag.INDIVIDUAL, but was Tag."
                                .concat(allocation.tag().name()));
                    }
                    allocated += allocation.getIndividualValue().getAllocated();
                    used += spaceUsage.getUsed();
                }
                if (allocation.isTeam()) {
                    allocated += allocation.getTeamValue().getAllocated();
                    used += allocation.getTeamValue().getUsed();
                }
                // Free space is allocation minus usage in KiB: 2,147,483,648 allocated and
                // 1,073,741,824 used give 1,048,576.
                return (allocated - used) / 1024;
            } catch (Exception e2) {
                Log.e("3c.files", "Failed to get free space " + this.getName(), e2);
            }
        }
        return 0;
    }

    @Override
    public ExplorerFile getParent() {
        // The parent is the text before the last slash; a non-root path without one gets the root
        // as parent, and the root has none.
        int ndx = path.lastIndexOf('/');
        if (ndx != -1) {
            return new DropboxFile(path.substring(0, ndx));
        }
        if (!this.path.isEmpty()) {
            return new DropboxFile("");
        }
        return null;
    }

    @Override
    public ExplorerFile[] listFiles(final FileEntryFilter filter) {
        String dropBoxPath = path;
        ArrayList<ExplorerFile> results = new ArrayList<ExplorerFile>();
        if (DropboxFile.isClientReady()) {
            try {
                // Results come in pages; listFolderContinue with the cursor fetches the next one
                // while getHasMore is true.
                ListFolderResult result = dbxClient.files().listFolder(dropBoxPath);
                while (true) {
                    for (Metadata entry : result.getEntries()) {
                        DropboxFile entryFile = new DropboxFile(PathUtils.combinePath(dropBoxPath, entry.getName()));
                        // Children are typed from the listing so rows need no more requests; for
                        // files the size and modified time are filled as well.
                        if (entry instanceof FolderMetadata) {
                            entryFile.fileType = 2;
                        } else if (entry instanceof FileMetadata) {
                            entryFile.fileType = 3;
                            entryFile.cachedModified = ((FileMetadata) entry).getServerModified().getTime();
                            entryFile.cachedSize = ((FileMetadata) entry).getSize();
                        } else {
                            // Entries that are neither file nor folder are logged but still
                            // offered to the filter with the default type.
                            Log.w("3c.files", "Found non-file, non-folder entry: " + entry.getName() + " - " + entry);
                        }
                        if (filter == null || filter.accept(entryFile, null))
                            results.add(entryFile);
                    }
                    if (!result.getHasMore()) {
                        break;
                    }
                    result = dbxClient.files().listFolderContinue(result.getCursor());
                }
            } catch (Exception e) {
                // On failure the entries gathered so far are returned and the message is passed to
                // the filter.
                Log.e("3c.files", "Failed to list dropbox files " + e.getMessage());
                if (filter != null)
                    filter.onError(e.getMessage());
            }
        }
        return results.toArray(new ExplorerFile[0]);
    }

    @Override
    public void getType() {
        if (DropboxFile.isClientReady()) {
            try {
                Metadata metadata = dbxClient.files().getMetadata(this.path);
                // A failed request leaves fileType as it was.
                if (metadata instanceof FileMetadata) {
                    this.fileType = 3;
                    return;
                }
                if (metadata instanceof FolderMetadata) {
                    this.fileType = 2;
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public SeekableStream openRawStream() {
        // No seekable stream is offered for this storage; callers get null.
        return null;
    }

    @Override
    public InputStream openStream() {
        if (DropboxFile.isClientReady()) {
            try {
                // The stream reads the download as it arrives; closing it is left to the caller.
                DbxDownloader<FileMetadata> input = dbxClient.files().download(this.path);
                return input.getInputStream();
            } catch (Exception e2) {
                Log.e("3c.files", "Failed to get input stream for " + this.getName() + ": " + e2.getMessage());
            }
        }
        return null;
    }

    @Override
    public boolean delete() {
        if (isClientReady()) {
            try {
                dbxClient.files().delete(this.path);
            } catch (Exception e) {
                Log.e("3c.files", "Failed to delete file/folder " + this.getName(), e);
            }
        }
        // The result comes from a follow-up exists() request, not from the delete call.
        return !this.exists();
    }

    @Override
    public boolean moveTo(ExplorerFile newPathName) {
        // Moves happen only inside the account; any other destination type returns false without a
        // request.
        if (DropboxFile.isClientReady() && newPathName instanceof DropboxFile) {
            try {
                dbxClient.files().move(this.path, ((DropboxFile) newPathName).path);
                // Success is judged by asking whether the destination exists after the move.
                return ((DropboxFile) newPathName).exists();
            } catch (Exception e) {
                Log.e("3c.files", "Failed rename " + this.getName() + "" + ((DropboxFile) newPathName).getName(), e);
            }
        }
        return false;
    }

    @Override
    public OutputStream openOutputStream() {
        if (DropboxFile.isClientReady()) {
            try {
                UploadUploader uploader = dbxClient.files().upload(this.path);
                OutputStream out = uploader.getOutputStream();
                // The wrapper gets this item, the upload's raw stream and its uploader before it
                // is returned.
                DropboxOutputStream result = new DropboxOutputStream();
                result.file = this;
                result.out = out;
                result.uploader = uploader;
                return result;
            } catch (Exception e) {
                Log.e("3c.files", "Failed to get output stream on " + this.getName(), e);
            }
        }
        return null;
    }

    @Override
    public boolean makeDirectory(boolean recursive) {
        if (DropboxFile.isClientReady()) {
            try {
                // createFolder fails when a parent is missing; the parent is then created the same
                // way, which walks up through its own parents, and the folder is tried once more.
                dbxClient.files().createFolder(this.path);
            } catch (Exception e) {
                // We need to try to create each folder along the way
                DropboxFile folder = (DropboxFile) getParent();
                if (folder != null) {
                    folder.makeDirectory(false);
                    try {
                        dbxClient.files().createFolder(this.path);
                    } catch (Exception e2) {
                        Log.e("3c.files", "Failed to create folder", e2);
                    }
                } else {
                    Log.e("3c.files", "Failed to create folder", e);
                }
            }
        }
        // The result comes from exists(), so a folder that was already there also gives true.
        return exists();
    }
}
