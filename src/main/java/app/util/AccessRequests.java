package app.util;

/**
 * Requests for access the explorer lacks: storage permissions, write access to a folder, all files
 * access, and the document-tree pick under way.
 */
public final class AccessRequests {
    // The document-tree pick started from the favorites dialog, until its result comes back.
    public static TreeRequest pendingTreeRequest;

    // After a failed operation in path: tests write access there and, without it, asks for it.
    public static void requestFolderAccess(android.app.Activity activity, String path) {
        new StorageAccessTask(path, activity).execute();
    }

    // After a folder could not be listed: tests read access to its storage root and, without it,
    // asks for the storage permissions.
    public static void requestAccess(android.app.Activity activity, String path) {
        new ExplorerFileTask(path, activity).execute();
    }

    // Asks for the permissions not granted yet; when the system advises a rationale, the message
    // is shown first and the request follows its confirmation. The answer comes back to the
    // activity's onRequestPermissionsResult under requestCode.
    public static void requestPermissions(final android.app.Activity activity, final String[] permissions, int messageId, final int requestCode) {
        boolean missing = false, rationale = false;
        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                missing = true;
                rationale |= androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (!missing) return;
        if (!rationale) {
            androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return;
        }
        new ConfirmDialog(activity, messageId, new ConfirmListener() {
            @Override
            public void onConfirmed(boolean confirmed) {
                if (confirmed) androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }, true);
    }

    // Opens the system page where the user grants this app access to all files (API 30+).
    public static void requestAllFilesAccess(android.app.Activity activity) {
        try {
            activity.startActivity(new android.content.Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, android.net.Uri.parse("package:" + activity.getPackageName())));
        } catch (Exception e) {
            ToastUtil.show(activity, ccc71.explorer.R.string.text_op_failed);
        }
    }
}
