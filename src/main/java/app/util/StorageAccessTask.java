/*
 * Runs one of two background jobs, chosen by the constructor used. Mode 0 adds the first of a list
 * of explorer files to the favorites database under a name not yet taken. Mode 1 tests whether a
 * path, or the default directory when the path is null, can be written on a listed storage volume
 * by creating and deleting a probe directory and file. doInBackground stores the outcome in
 * success, and onPostExecute reports it, either as a toast for favorites or as an access request
 * or dialog when the write test failed.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import ccc71.explorer.R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;

import lib3c.app.explorer.explorer;

public final class StorageAccessTask extends AppAsyncTask {
  public final int mode;
  public final Activity activity;
  public Serializable payload;
  public boolean success = true;

  public StorageAccessTask(explorer explorer, ArrayList<ExplorerFile> files) {
    this.mode = 0;
    this.activity = explorer;
    this.payload = files;
  }

  public StorageAccessTask(String path, Activity activity) {
    this.mode = 1;
    this.activity = activity;
    this.payload = path;
  }

  @Override
  public final Object doInBackground(Object[] objs) {
    switch (mode) {
      case 0: {
        final ArrayList<ExplorerFile> list = (ArrayList<ExplorerFile>) payload;
        // Any exception, including the one an empty list raises at get(0), sets success to false.
        try {
          ExplorerDatabase db = new ExplorerDatabase((explorer) activity, 1);
          String origName = list.get(0).getName();
          String favName = origName;
          // Names are probed in order: if "Docs" is taken, "Docs (2)" is tried, then "Docs (3)",
          // until the map has no entry for the name.
          for (int i = 1; ; i++) {
            TreeMap<String, String> treeMap = (TreeMap<String, String>) db.entries;
            // Favorites are loaded when the cached map is empty, before the lookup.
            if (treeMap.isEmpty()) {
              db.loadFavs();
            }
            String txt = treeMap.get(favName);
            if (txt == null) {
              break;
            }
            favName = origName + " (" + (i + 1) + ")";
          }
          db.addFav(favName, list.get(0).getPath());
          db.close();
        } catch (Exception e) {
          success = false;
        }
        return null;
      }
      default: {
        String path = (String) payload;
        // A null path falls back to the default directory, stored in payload so that the later
        // dialog can show it.
        if (path == null) {
          payload = AppDirs.getDefaultDir(activity.getApplicationContext()).getPath();
        }
        Context appContext = activity.getApplicationContext();
        // The probe directory is _.test_directory under the absolute path, with /emulated/legacy
        // rewritten to /emulated/0.
        ExplorerFile file = FileFactory.fromPath(FileFactory.fromPath((String) payload).getAbsolutePath().replace("/emulated/legacy", "/emulated/0") + "/_.test_directory");
        // entry stays -1, meaning success, unless the path lies under one of the listed volumes,
        // so paths outside every volume are never probed.
        int entry = -1;
        if (file.getPath().startsWith("/")) {
          AppDirs dirs = new AppDirs(appContext);
          String[] list = dirs.getVolumePaths();
          for (int i = 0, count = list.length; i < count; i++) {
            String loc = list[i];
            if (file.getPath().startsWith(loc)) {
              entry = i;
              break;
            }
          }
          if (entry != -1) {
            // Each step runs only if the previous one succeeded: remove any old probe, create the
            // directory, then confirm that it exists.
            boolean result = false;
            if (file.exists()) {
              result = file.delete();
            }
            else {
              result = true;
            }
            if (result) {
              result = file.makeDirectory(false);
            }
            if (result) {
              result = file.exists();
            }
            // create test file
            ExplorerFile xfile = PathUtils.getChild(file.getPath(), "_.test_file");
            if (result) {
              OutputStream fos = xfile.openOutputStream();
              // A null stream counts as failure. A write error is ignored, so only the stream and
              // the delete results decide the outcome.
              result = (fos != null);
              if (fos != null) {
                try (OutputStream out = fos) {
                  out.write(0);
                } catch (IOException ignored) {
                }
              }
              if (result) {
                result = xfile.delete();
              }
              // The probe directory is still removed after the file step fails.
              if (!result) {
                file.delete();
              }
            }
            if (result) {
              result = file.delete();
            }
            // Only a full cycle of creating, writing and deleting resets entry to -1 and makes
            // success true.
            if (result) {
              entry = -1;
            }
          }
        }
        success = (entry == -1);
      }
    }
    return null;
  }

  @Override
  public final void onPostExecute(Object par) {
    switch (mode) {
      case 0: {
        Activity act = (explorer) activity;
        if (!act.isFinishing()) {
          if (success) {
            ToastUtil.show(act, R.string.text_add_favs_ok);
          } else {
            ToastUtil.show(act, R.string.text_add_favs_failed);
          }
        }
        return;
      }
      default: {
        if (!success) {
          // On Android 11 and later, nothing is shown when all-files access is already granted.
          // Otherwise that access is requested only if the manifest declares
          // MANAGE_EXTERNAL_STORAGE, and the checks below still run.
          if (AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.R)) {
            if (Environment.isExternalStorageManager()) {
              return;
            }
            boolean declared = false;
            try {
              PackageManager pm = activity.getPackageManager();
              PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
              String[] requestedPermissions = info.requestedPermissions;
              for (String permission : requestedPermissions) {
                if (permission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                  declared = true;
                  break;
                }
              }
            } catch (Exception e) {
              // permission list unavailable: all-files access is not requested
            }
            if (declared) {
              AccessRequests.requestAllFilesAccess(activity);
            }
          }
          // When write permission is granted, or scoped storage applies on Android 10 and later
          // without legacy mode, requesting permission again would not help. A dialog that cannot
          // be cancelled names the path instead. In every other case read and write permission are
          // requested with code 10001.
          if (activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || (AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.Q) && !Environment.isExternalStorageLegacy())) {
            String path = (String) payload;
            String msg = activity.getString(R.string.text_no_access, path);
            ConfirmDialog dialog = new ConfirmDialog(activity, msg, new DelayedAction(22, path, activity), false);
            Dialog dlg = dialog.dialog;
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
          } else {
            String[] perms = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
            AccessRequests.requestPermissions(activity, perms, R.string.text_no_access, 10001);
          }
        }
      }
    }
  }
}
