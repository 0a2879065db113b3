/*
 * Runs one of two background jobs, chosen by the constructor, and reports the outcome on the UI
 * thread. Mode 0 changes a file's owner through root and checks the result. Mode 1 turns Wi-Fi on,
 * trying the platform API first, then a root shell command, a helper service or an app_process
 * command, depending on access and SDK level. doInBackground leaves its verdict in success for
 * onPostExecute. target holds the file in mode 0 and the WifiManager in mode 1.
 */
package app.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import ccc71.explorer.R;

import java.util.ArrayList;

import lib3c.app.explorer.explorer;
import lib3c.lib3c_root;

public final class WifiEnableTask extends AppAsyncTask {
    public Object target;
    public boolean success;
    public final Object owner;
    public final boolean useRoot;
    public final int mode;

    /**
     * Mode 0: change ownership of file to the names held by request.
     */
    public WifiEnableTask(PermissionDialogTask request, ExplorerFile file, boolean root) {
        mode = 0;
        owner = request;
        target = file;
        useRoot = root;
        success = false;
    }

    /**
     * Mode 1: target starts null and success false, and doInBackground sets both.
     */
    public WifiEnableTask(explorer context, boolean root)
    {
        mode = 1;
        this.owner = context;
        this.useRoot = root;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Both modes return null; every result passes through success and target.
        switch(mode)
        {
            case 0:
                PermissionDialogTask permissionDialogTask = (PermissionDialogTask)owner;
                ExplorerFile explorerFile = (ExplorerFile)target;
                // The chown's own outcome is not read. Success is decided afterwards by reading
                // the file's owner back.
                explorer.acquireRootAccess(explorerFile);
                lib3c_root.chown(lib3c_root.rootGranted, useRoot, permissionDialogTask.contextLabel, (String)permissionDialogTask.owner, explorerFile.getPath());
                explorer.releaseRootAccess(explorerFile);
                // Both requested names go through getUidForName. success is set when owner entries
                // 1 and 2 of the file resolve to the same ids, or match the names exactly. A null
                // owner listing leaves success false.
                long uid = android.os.Process.getUidForName(permissionDialogTask.contextLabel);
                long gid = android.os.Process.getUidForName((String)permissionDialogTask.owner);
                String[] ownerInfo = FileUtils.getOwnerInfo(explorerFile);
                if (ownerInfo != null) {
                    long fileUid = android.os.Process.getUidForName(ownerInfo[1]);
                    long fileGid = android.os.Process.getUidForName(ownerInfo[2]);
                    if (uid == fileUid && gid == fileGid) {
                        success = true;
                    }
                    if (permissionDialogTask.contextLabel.equals(ownerInfo[1]) && ((String) permissionDialogTask.owner).equals(ownerInfo[2])) {
                        success = true;
                    }
                }
                return null;

            default:
                final explorer explorer = (lib3c.app.explorer.explorer) owner;
                Context context = explorer.getApplicationContext();

                // target keeps this manager for the connection check at the end.
                target = context.getSystemService(Context.WIFI_SERVICE);

                // success reflects only this first check, since none of the enabling attempts
                // below update it. After any of them the task still reports failure, and
                // onPostExecute starts the progress task.
                success = target != null && ((WifiManager) target).isWifiEnabled();
                WifiManager api;
                if (!success) {
                    api = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (api != null) {
                        boolean state = api.isWifiEnabled();
                        // The platform call comes first. The fallbacks run only if Wi-Fi still
                        // reads as off right after it.
                        api.setWifiEnabled(true);

                        if (!api.isWifiEnabled()) {
                            // Fallback order: a root or pseudo shell runs svc. Without one, SDK Q
                            // and later go through a helper service, SDK P alone goes through
                            // app_process, and below P nothing more is tried.
                            if (lib3c_root.rootGranted || lib3c_root.pseudoShell) {
                                lib3c_root.runCommand("svc wifi " + "enable", true);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                if (AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.Q)) {
                                    // A missing helper package makes getApplicationInfo throw, so
                                    // the catch block below tries the type 0 helper instead.
                                    try {
                                        // is the helper app installed?
                                        context.getPackageManager().getApplicationInfo("ccc71.ws", 0);
                                        // yes, use helper service
                                        final HelperConnection helperService = new HelperConnection(context, 1);
                                        WorkerCallback callback = new WorkerCallback(27);
                                        // see if we already bound to remote service
                                        try {
                                            // An already bound service is used and released here.
                                            // Otherwise a bind from the main thread is handed to a
                                            // PathSupplier, while any other thread binds inline
                                            // and then calls the helper.
                                            if (helperService.service != null) {
                                                // no need to call from UI thread
                                                callback.onHelper((RemoteHelper) helperService.service);
                                                helperService.release();
                                            } else {
                                                if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
                                                    new PathSupplier(4, helperService, callback);
                                                } else {
                                                    // if not, do it inline to avoid thread return
                                                    helperService.bind();
                                                    // now we have the service, use it
                                                    callback.onHelper((RemoteHelper) helperService.service);
                                                    // release it
                                                    helperService.release();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception ex) {

                                        // try other helper service
                                        final HelperConnection helperService = new HelperConnection(context, 0);
                                        WorkerCallback callback = new WorkerCallback(28);
                                        // see if we already bound to remote service
                                        try {
                                            // Same pattern for the legacy helper, except the
                                            // service is unbound through the application context,
                                            // and a failure there is only logged.
                                            if (helperService.service == null
                                                    && Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
                                                // bind to it from UI thread
                                                new PathSupplier(0, helperService, callback);
                                            } else {
                                                if (helperService.service == null) {
                                                    // do it inline to avoid thread return
                                                    helperService.bind();
                                                }
                                                // now we have the service, use it
                                                callback.onLegacyHelper((LegacyRemoteHelper) helperService.service);
                                                // release it
                                                if (helperService.service != null) {
                                                    try {
                                                        context.getApplicationContext().unbindService(helperService);
                                                    } catch (Exception e1) {
                                                        Log.e("3c.helper", "Failed unbinding from remote helper service", e1);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } else {

                                    // try shell
                                    String cmd = "wifi " + "enable";
                                    Context ctx = context.getApplicationContext();
                                    String app_process = "/system/bin";
                                    String whichJar = "/data/local/tmp/3c.jar";
                                    // Later runs look for the jar only under /data/local/tmp. A
                                    // jar kept only in the cache is therefore written again on
                                    // each run.
                                    if (!lib3c_root.exists(whichJar)) {
                                        // deploy the helper jar to the cache folder, then copy it to /data/local/tmp
                                        String tmp = ctx.getCacheDir().getPath() + "/3c.jar";
                                        // install JAR from assets
                                        AndroidVersion.installAsset(ctx, "at.mp3", tmp);

                                        // copy to /data
                                        if (!lib3c_root.copy(tmp, whichJar)) {
                                            // failed to copy to /data, just use cached file
                                            whichJar = tmp;
                                        } else {
                                            // remove from cache
                                            lib3c_root.delete(tmp, false);
                                            // make it world readable
                                            lib3c_root.chmod(true, false, "644", whichJar);
                                        }
                                    }

                                    // Now run with either the /data copy or the cached one
                                    String command = ValueMappings.concat5("export CLASSPATH=", whichJar,
                                            "\napp_process " + app_process + " com.android.commands.at.at ", cmd, "\n");
                                    // The script exports CLASSPATH as the chosen jar, then starts
                                    // app_process from /system/bin with the wifi enable arguments.
                                    // It runs as root only when isRootAvailable says so.
                                    ArrayList<String> perms = lib3c_root.runCommand(command, lib3c_root.isRootAvailable());
                                    if (perms != null) {
                                        String[] permArray = perms.toArray(new String[0]);
                                    }
                                }
                            }
                        }
                    }
                }


                // An enabled radio is not enough: success also needs connection info with a
                // non-null BSSID.
                if (success) {
                    WifiInfo info = ((WifiManager)target).getConnectionInfo();
                    success = (info != null) && (info.getBSSID() != null);
                }

                return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {

        switch (mode)
        {
            case 0:
                explorer activity = ((PermissionDialogTask) owner).explorer;

                // Nothing happens once the activity is finishing. On success it shows a toast,
                // deletes the file and reloads the current folder; otherwise it shows only a
                // failure toast.
                if (!activity.isFinishing()) {
                    if (success) {
                        ToastUtil.show(activity, R.string.text_op_success);


                        explorer.deleteFile(activity, (ExplorerFile)target);


                        activity.navigateTo(activity.currentFolder, false);
                    } else {
                        ToastUtil.show(activity, R.string.text_op_failed);
                    }
                }
                break;

            default:
                explorer explorer = (lib3c.app.explorer.explorer)owner;
                if (!explorer.isFinishing()) {
                    // Without a connection, a WifiProgressTask starts with this task and an
                    // enabling message. With one, the listing reloads using the same root flag.
                    if (!success) {
                        new WifiProgressTask(this, explorer, explorer.getString(R.string.text_enabling_wifi)).execute(new Void[0]);
                    } else {
                        explorer.loadListing(useRoot);
                    }
                }
                break;
        }
    }
}
