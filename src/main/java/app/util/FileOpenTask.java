/*
 * Background task that either shows a permissions dialog for a file or opens the file in another
 * app. Which of the two it does is fixed by the constructor through mode, 0 or 1. doInBackground
 * and onPostExecute both switch on mode. The background and UI halves pass data through the
 * mimeType, folder and result fields. In mode 0, mimeType carries a nine-character permission
 * string and result holds the inflated dialog view. In mode 1, mimeType carries the content type
 * and result holds the Uri. onCancelled reports failure only in mode 0.
 */
package app.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import java.util.List;

import ccc71.explorer.R;

import lib3c.app.explorer.explorer;
import lib3c.files.file_provider;

public final class FileOpenTask extends AppAsyncTask<Void, Void, Void> {

    public final int mode;
    public final explorer activity;
    public final ExplorerFile file;
    /**
     * Holds the content type in mode 1, but in mode 0 holds the permission string read in the
     * background.
     */
    public String mimeType;
    /**
     * Mode 1 takes this from the constructor; mode 0 overwrites it from isDir in the background.
     */
    public boolean folder;
    /**
     * A Uri in mode 1 and the inflated permissions View in mode 0; each half casts it to match.
     */
    public Object result;

    public FileOpenTask(final explorer explorer, final ExplorerFile file)
    {
        // Mode 0 builds the permissions dialog.
        this.mode = 0;

        this.activity = explorer;
        this.file = file;
    }

    public FileOpenTask(final explorer explorer, final ExplorerFile file, final boolean folder)
    {
        // Mode 1 opens the file; folder decides whether startActivityForResult is used.
        this.mode = 1;

        this.activity = explorer;
        this.file = file;

        this.folder = folder;
    }

    /**
     * First task to get file permissions.
     */
    private Void doInBackground0(final Void[] params) {
        folder = ((FileItem) file).isDir();

        // A null result leaves an empty string, which fails the length check below and cancels the
        // task.
        final String[] perms = FileUtils.getOwnerInfo(file);
        mimeType = perms != null ? perms[0] : "";
        // The dialog reads exactly nine characters, one per checkbox, so any other length cancels
        // the task; in mode 0 onCancelled then shows a failure toast.
        if (mimeType == null || mimeType.length() != 9) {
            cancel(false);
        }
        return null;
    }

    /**
     * Second task to get the URI of the file.
     */
    private Void doInBackground1(Void[] params) {
        mimeType = file.getMimeType2();
        if (mimeType == null) {
            // Falls back to a wildcard type when the file's type is unknown, so viewers can still
            // be resolved.
            mimeType = "*/*";
        }

        // A media-store URI is tried first, then the file's own URI.
        result = FileUtils.findMediaUri(activity.getApplicationContext(), file);

        if (result == null) {
            result = file.toUri();
        }

        // try with our own content provider
        Uri uri = (Uri) result;
        // A missing scheme, file or content is used as is. Other schemes are swapped for the app
        // provider's URI, and a null from the provider keeps the original.
        if (uri == null || uri.getScheme() == null || uri.getScheme().equals("file") || uri.getScheme().equals("content")) {
            return null;
        }

        uri = file_provider.getRemoteUri(activity.getApplicationContext(), file);
        if (uri != null) {
            result = uri;
        }
        return null;
    }

    @Override
    public void onCancelled() {
        switch (mode) {

            case 0:
                ToastUtil.show(activity, R.string.text_op_failed);
                break;

            case 1:
                break;

        }
    }

    @SuppressWarnings("deprecation")
    private void onPostExecute0(Void result0) {
        // Skips UI work when the activity is closing, since the task finishes asynchronously.
        if (activity.isFinishing()) {
            return;
        }
        final LayoutInflater inflator = activity.getLayoutInflater();
        result = inflator.inflate(R.layout.at_explorer_permissions, null, false);

        // The nine ids run owner, group, other and, within each, read, write, execute.
        final int[] ids = {R.id.cb_owner_read, R.id.cb_owner_write,
                R.id.cb_owner_execute, R.id.cb_group_read, R.id.cb_group_write,
                R.id.cb_group_execute, R.id.cb_other_read, R.id.cb_other_write,
                R.id.cb_other_execute};
        final char[] states = {};
        final int[] extraIds = {};

        for (int i = 0; i < 9; i++) {
            final CheckBox cb = ((View) result).findViewById(ids[i]);
            cb.setChecked(mimeType.charAt(i) == states[i]);
        }
        if (!folder) {
            // if this is not for a folder, hide the folder checkboxes
            final View tv = ((View) result).findViewById(R.id.folder_permissions);
            tv.setVisibility(View.GONE);
        }

        int icon = DialogUtils.getThemeId(file);

        AlertBuilder builder = new AlertBuilder(activity);
        builder.setCancelable(true);
        builder.setView((View) result);
        builder.setTitle(file.getName());
        builder.setIcon(icon);
        // OK hands the ids, extra ids, file and states to PermissionsClickListener; cancel only
        // closes the dialog.
        builder.setPositiveButton(android.R.string.ok, new PermissionsClickListener(this, ids, extraIds, file, states));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @SuppressWarnings("deprecation")
    private void onPostExecute1(Void result0) {
        if (activity.isFinishing()) {
            return;
        }
        final Intent intent = new Intent("android.intent.action.VIEW");
        // NO_HISTORY keeps the viewer out of the activity history once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Content URIs need a read grant for the receiving app; other schemes get none.
        if (((Uri) result).getScheme() != null && ((Uri) result).getScheme().equals("content")) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType((Uri) result, mimeType);
        final PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        final List<ResolveInfo> acts = packageManager.queryIntentActivities(intent, 0);
        if (acts.size() <= 1) {
            mimeType = "*/*";
            intent.setDataAndType((Uri) result, mimeType);
        }
        try {
            // Folders wait for a result. The file is kept in tempFiles, and the request code is
            // the low 16 bits of the hash, so a hash of 0x12345678 gives 0x5678.
            if (folder) {
                activity.tempFiles.add(file);
                activity.startActivityForResult(Intent.createChooser(intent, "Choose viewer"), ((FileItem) file).hashCode() & 0xFFFF);
            } else {
                activity.startActivity(Intent.createChooser(intent, "Choose viewer"));
            }
        } catch (final Exception e) {
            Log.e("3c.explorer", "Failed to open with " + file.getDisplayPath(), e);

            // On failure, access to the parent folder is requested, with a null path when there is
            // no parent, and a failure toast is shown.
            final ExplorerFile parent = ((FileItem) file).getParent();
            AccessRequests.requestFolderAccess(activity, parent != null ? parent.getPath() : null);
            ToastUtil.show(activity, R.string.text_op_failed);
        }
    }

    @Override
    public final void onPostExecute(Void result) {
        switch (mode) {
            case 0:
                onPostExecute0(result);
                break;

            case 1:
                onPostExecute1(result);
                break;

        }
    }

    @Override
    public final Void doInBackground(Void[] params) {
        switch (mode) {
            case 0:
                return doInBackground0(params);

            case 1:
                return doInBackground1(params);

            // Any other mode does nothing in the background.
            default:
                return null;
        }
    }

}
