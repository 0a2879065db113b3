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

import com.dropbox.core.android.AuthActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lib3c.lib3c_root;

public final class SpecialFolder extends FileItem {
    public String path;
    public static DropboxRequestConfig requestClient;
    public static DropboxClient dbxClient;
    public static boolean loginAttempted = false;
    public static String appKey = null;

    public SpecialFolder(String path) {
        if (path.startsWith("")) {
            this.path = path.substring(6);
        } else {
            this.path = path;
        }
        if (this.path.isEmpty()) {
            this.fileType = 2;
        } else {
            if (!this.path.startsWith("/"))
                this.path = "/" + this.path;
        }
    }

    public static boolean isClientReady() {
        if (dbxClient == null)
            initClient(null);
        return dbxClient != null;
    }

    public static DropboxRequestConfig getRequestClient() {
        if (requestClient == null) {
            // Configure requests with long timeouts
            int version = NetDefaults.VERSION;
            NetClientBuilder builder = new NetClientBuilder();
            TimeUnit timeunit = TimeUnit.MILLISECONDS;
            builder.connectTimeout = TimeoutUtil.durationMillis(20000, timeunit);
            builder.readTimeout = TimeoutUtil.durationMillis(120000, timeunit);
            builder.writeTimeout = TimeoutUtil.durationMillis(120000, timeunit);
            NetClient requestConfig = new NetClient(builder);

            NetRequestor requestor = new NetRequestor(requestConfig);
            requestClient = new DropboxRequestConfig(requestor);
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
            DropboxCredential credentials = null;
            SharedPreferences prefs = context.getSharedPreferences("dropbox", 0);

            String accessToken = prefs.getString("credential", null);
            if (accessToken == null) {
                Intent data = AuthActivity.c_3;
                if (data != null) {
                    String token;

                    String credential = "ACCESS_TOKEN";
                    String secret = "ACCESS_SECRET";
                    token = data.getStringExtra(credential);
                    String token2 = data.getStringExtra(secret);

                    String userId = data.getStringExtra("UID");
                    if (token != null && !"".equals(token) && token2 != null && !"".equals(token2) && userId != null && !"".equals(userId)) {
                        String key = data.getStringExtra("CONSUMER_KEY");
                        String refreshToken = data.getStringExtra("REFRESH_TOKEN");
                        long expiresAt = data.getLongExtra("EXPIRES_AT", -1L);
                        credentials = new DropboxCredential(token2, expiresAt >= 0 ? expiresAt : null, refreshToken, key, null);
                    }
                }

                if (credentials != null) {
                    // Save to shared preferences for next time
                    prefs.edit().putString("credential", credentials.toString()).apply();

                    credentials = new DropboxCredential(credentials.accessToken, -1L, credentials.refreshToken, credentials.appKey, null);
                }
            } else {
                // parse saved credential
                try {
                    JsonValueReader reader = DropboxCredential.JSON_READER;
                    Object parsed;
                    try {
                        JsonInput input = JsonValueReader.PARSER_FACTORY.openParser(accessToken);
                        try {
                            parsed = reader.read(input);
                        } finally {
                            input.close();
                        }
                    } catch (JsonFormatError e) {
                        throw InvalidJsonException.from(e);
                    } catch (IOException e) {
                        throw ErrorFactory.illegalState("IOException reading from String", e);
                    }
                    credentials = (DropboxCredential) parsed;
                } catch (InvalidJsonException e) {
                    // Corrupted: the user has to sign in to dropbox again
                    Log.e("3c.files", "Credential dropbox data corrupted: ".concat(e.getMessage()));
                }
            }
            // Start Dropbox API
            if (credentials != null) {
                dbxClient = new DropboxClient(getRequestClient(), credentials);
            }

            // Login if needed
            if (!loginAttempted && dbxClient == null) {
                loginAttempted = true;
                ArrayList<String> scopes = new ArrayList<>();

                String apiKey = appKey;
                DropboxRequestConfig requestConfig = getRequestClient();
                if (requestConfig != null) {
                    Object authConfig = AuthActivity.b;
                    PackageManager packageManager = context.getPackageManager();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String scheme = "".concat(apiKey);
                    intent.setData(Uri.parse(scheme + "://1/" + "connect"));

                    List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);

                    if (resInfos.size() == 0) {
                        throw new IllegalStateException("URI scheme in your app's manifest is not set up correctly. You should have a " + AuthActivity.class.getName() + " with the scheme: " + (scheme));
                    }

                    if (resInfos.size() > 1) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle("Security alert");
                        alert.setMessage("Another app on your phone may be trying to pose as the app you are currently using. The malicious app can't access your account, but linking to Dropbox has been disabled as a precaution. Please contact support@dropbox.com.");
                        alert.setPositiveButton("", new DialogClickListener());
                        alert.show();
                    } else {
                        ResolveInfo resolveInfo = resInfos.get(0);
                        if ((resolveInfo != null ? resolveInfo.activityInfo : null) == null || !AppUtils.areEqual(context.getPackageName(), resolveInfo.activityInfo.packageName)) {
                            TextUtil.concat("There must be a ", AuthActivity.class.getName(), " within your app's package registered for your URI scheme (", scheme, "). However, it appears that an activity in a different package is registered for that scheme instead. If you have multiple apps that all want to use the same accesstoken pair, designate one of them to do authentication and have the other apps launch it and then retrieve the token pair from it.");
                        } else {
                            // Proceed with authentication but only if it is safe to do so.
                            Charset charset = TextEncoding.DEFAULT_CHARSET;
                            StringBuilder scopeBuilder = new StringBuilder();
                            int count = 0;
                            for (String item : scopes) {
                                if (count > 0) {
                                    scopeBuilder.append(" ");
                                }
                                scopeBuilder.append(item);
                                count++;
                            }

                            String scope = scopeBuilder.toString();
                            TokenAccessMode tokenAccessType = TokenAccessMode.FOR_LOGIN;
                            AuthParams requestConfig2 = new AuthParams(apiKey, DropboxHost.DEFAULT, requestConfig, tokenAccessType, scope);
                            AuthActivity.d = requestConfig2;
                            // Start the activity
                            Intent newIntent = new Intent(context, AuthActivity.class);
                            if (!(context instanceof Activity)) {
                                newIntent.addFlags(268435456);  // needed to start activity from nonactivity context
                            }
                            context.startActivity(newIntent);
                        }
                    }
                } else {
                    Checks.fail("Invalid Dbx requestConfig for PKCE flow.");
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

        int ndx = path.lastIndexOf("/");
        return path.substring(ndx + 1);
    }

    @Override
    public boolean exists() {
        if (this.path.isEmpty()) {
            return true;
        }
        if (isClientReady()) {
            try {
                ((DropboxFiles) dbxClient.files).getMetadata(this.path);
                return true;
            } catch (GetMetadataException e) {
                MetadataError errorValue = e.errorValue;
                if (errorValue.pathError.tag == 2) return false;
                Log.e("3c.files", "Failed exists file/folder " + this.getName(), e);
            } catch (Exception e) {
                Log.e("3c.files", "Failed exists file/folder " + this.getName(), e);
            }
        }
        return false;
    }

    @Override
    public long getModified() {
        if (this.cachedModified == -1L && isClientReady()) {
            try {
                SharedFolderInfo metadata = ((DropboxFiles) dbxClient.files).getMetadata(this.path);
                if (metadata instanceof DropboxFileEntry) {
                    this.cachedModified = ((DropboxFileEntry) metadata).modified.getTime();
                } else if (metadata instanceof DropboxFolderEntry) {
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
        if (this.cachedSize == -1 && isClientReady()) {
            try {
                SharedFolderInfo metadata = ((DropboxFiles) dbxClient.files).getMetadata(this.path);
                if (metadata instanceof DropboxFileEntry) {
                    this.cachedSize = ((DropboxFileEntry) metadata).size;
                }
            } catch (Exception ignored) {
            }
        }
        return this.cachedSize;
    }

    @Override
    public long getUsedSpace() {
        if (SpecialFolder.isClientReady()) {
            try {
                StorageUsage spaceUsage = ((DropboxUsers) dbxClient.users).getSpaceUsage();
                StorageAllocation allocation = spaceUsage.allocation;
                long used = 0;
                if (allocation.tag == 1) {
                    used += spaceUsage.used;
                }
                if (allocation.tag == 2) {
                    used += allocation.getTeam().used;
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
                StorageUsage spaceUsage = ((DropboxUsers) dbxClient.users).getSpaceUsage();
                StorageAllocation allocation = spaceUsage.allocation;
                long used = 0;
                long allocated = 0;
                if (allocation.tag == 1) {
                    if (allocation.tag != 1) {
                        throw new IllegalStateException("Invalid tag: required Tag.INDIVIDUAL, but was Tag."
                                .concat(AllocationTags.nameOf(allocation.tag)));
                    }
                    allocated += allocation.individual.allocated;
                    used += spaceUsage.used;
                }
                if (allocation.tag == 2) {
                    allocated += allocation.getTeam().allocated;
                    used += allocation.getTeam().used;
                }
                return (allocated - used) / 1024;
            } catch (Exception e2) {
                Log.e("3c.files", "Failed to get free space " + this.getName(), e2);
            }
        }
        return 0;
    }

    @Override
    public ExplorerFile getParentFile() {
        int ndx = path.lastIndexOf('/');
        if (ndx != -1) {
            return new SpecialFolder(path.substring(0, ndx));
        }
        if (!this.path.isEmpty()) {
            return new SpecialFolder("");
        }
        return null;
    }

    @Override
    public ExplorerFile[] listFiles(final FileFilter filter) {
        String dropBoxPath = path;
        ArrayList<ExplorerFile> results = new ArrayList<ExplorerFile>();
        if (SpecialFolder.isClientReady()) {
            try {
                ListResult result = ((DropboxFiles) dbxClient.files).listFolder(dropBoxPath);
                while (true) {
                    for (SharedFolderInfo entry : result.entries) {
                        SpecialFolder entryFile = new SpecialFolder(EmptyBytes.joinPath(dropBoxPath, entry.getSharedFolderId()));
                        if (entry instanceof DropboxFolderEntry) {
                            entryFile.fileType = 2;
                        } else if (entry instanceof DropboxFileEntry) {
                            entryFile.fileType = 3;
                            entryFile.cachedModified = ((DropboxFileEntry) entry).modified.getTime();
                            entryFile.cachedSize = ((DropboxFileEntry) entry).size;
                        } else {
                            Log.w("3c.files", "Found non-file, non-folder entry: " + entry.getSharedFolderId() + " - " + entry);
                        }
                        if (filter == null || filter.accept(entryFile, null))
                            results.add(entryFile);
                    }
                    if (!result.hasMore) {
                        break;
                    }
                    result = ((DropboxFiles) dbxClient.files).listFolderContinue(result.cursor);
                }
            } catch (Exception e) {
                Log.e("3c.files", "Failed to list dropbox files " + e.getMessage());
                if (filter != null)
                    filter.onError(e.getMessage());
            }
        }
        return results.toArray(new ExplorerFile[0]);
    }

    @Override
    public void getType() {
        if (SpecialFolder.isClientReady()) {
            try {
                SharedFolderInfo metadata = ((DropboxFiles) dbxClient.files).getMetadata(this.path);
                if (metadata instanceof DropboxFileEntry) {
                    this.fileType = 3;
                    return;
                }
                if (metadata instanceof DropboxFolderEntry) {
                    this.fileType = 2;
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public SeekableStream openRawStream() {
        return null;
    }

    @Override
    public InputStream openStream() {
        if (SpecialFolder.isClientReady()) {
            try {
                DropboxDownload input = ((DropboxFiles) dbxClient.files).download(this.path);
                if (!input.closed)
                    return input.body;
                throw new IllegalStateException("This downloader is already closed.");
            } catch (Exception e2) {
                Log.e("3c.files", "Failed to get input stream for " + this.getName() + ": " + e2.getMessage());
            }
        }
        return null;
    }

    @Override
    public boolean deleteFile() {
        if (isClientReady()) {
            try {
                ((DropboxFiles) dbxClient.files).delete(this.path);
            } catch (Exception e) {
                Log.e("3c.files", "Failed to delete file/folder " + this.getName(), e);
            }
        }
        return !this.exists();
    }

    @Override
    public boolean rename(ExplorerFile newPathName) {
        if (SpecialFolder.isClientReady() && newPathName instanceof SpecialFolder) {
            try {
                ((DropboxFiles) dbxClient.files).move(this.path, ((SpecialFolder) newPathName).path);
                return ((SpecialFolder) newPathName).exists();
            } catch (Exception e) {
                Log.e("3c.files", "Failed rename " + this.getName() + "" + ((SpecialFolder) newPathName).getName(), e);
            }
        }
        return false;
    }

    @Override
    public OutputStream openOutputStream() {
        if (SpecialFolder.isClientReady()) {
            try {
                DropboxUpload uploader = ((DropboxFiles) dbxClient.files).upload(this.path);
                if (uploader.closed) {
                    throw new IllegalStateException("This uploader is already closed.");
                }
                OutputStream out = uploader.uploader.getBody();
                DropboxOutputStream result = new DropboxOutputStream();
                result.file = this;
                result.out = out;
                return result;
            } catch (Exception e) {
                Log.e("3c.files", "Failed to get output stream on " + this.getName(), e);
            }
        }
        return null;
    }

    @Override
    public boolean createFolder(boolean recursive) {
        if (SpecialFolder.isClientReady()) {
            try {
                ((DropboxFiles) dbxClient.files).createFolder(this.path);
            } catch (Exception e) {
                // We need to try to create each folder along the way
                SpecialFolder folder = (SpecialFolder) getParentFile();
                if (folder != null) {
                    folder.createFolder(false);
                    try {
                        ((DropboxFiles) dbxClient.files).createFolder(this.path);
                    } catch (Exception e2) {
                        Log.e("3c.files", "Failed to create folder", e2);
                    }
                } else {
                    Log.e("3c.files", "Failed to create folder", e);
                }
            }
        }
        return exists();
    }
}
