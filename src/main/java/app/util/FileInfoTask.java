package app.util;

import android.app.AlertDialog;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import ccc71.explorer.R;

import java.util.Date;

import lib3c.app.explorer.explorer;

/**
 * Information dialog of one file: path, size (a folder's is computed) and date, read away from
 * the UI thread by FileDetails.loadDetails; for files that need root also permissions and
 * owner. For those files its buttons open the permissions, owner and SELinux context dialogs
 * (DialogActionListener 0, 1 and 2).
 */
public final class FileInfoTask extends AppAsyncTask<Object, Object, Object> {
    public final explorer activity;
    public final ExplorerFile file;
    public lib3c.files.data.FileEntry details;

    public FileInfoTask(explorer activity, ExplorerFile file) {
        this.activity = activity;
        this.file = file;
    }

    public void show() {
        execute();
    }

    @Override
    public Object doInBackground(Object... params) {
        details = FileDetails.loadDetails(file, false, this);
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        if (details == null || activity.isFinishing()) return;
        StringBuilder info = new StringBuilder(file.getPath());
        info.append('\n').append(Formatter.formatFileSize(activity, details.size));
        // loadDetails keeps the permissions in name and "user : group" in path
        if (details.name != null && details.name.length() != 0) {
            info.append('\n').append(details.name).append('\n').append(details.path);
        }
        long modified = details.lastModified;
        if (modified > 0) {
            Date date = new Date(modified);
            info.append('\n').append(DateFormat.getDateFormat(activity).format(date)).append(' ').append(DateFormat.getTimeFormat(activity).format(date));
        }
        AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(file.getName());
        builder.setMessage(info.toString());
        builder.setCancelable(true);
        boolean root = file.requiresRoot();
        // The buttons are given no click listener here, so that a click does not close the
        // dialog before DialogActionListener dismisses it itself.
        builder.setPositiveButton(root ? R.string.menu_permissions : android.R.string.ok, null);
        if (root) {
            builder.setNeutralButton(R.string.menu_owner, null);
            builder.setNegativeButton(R.string.menu_context, null);
        }
        AlertDialog dialog = builder.show(true, null);
        if (root) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogActionListener(this, dialog, file, 0));
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new DialogActionListener(this, dialog, file, 1));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DialogActionListener(this, dialog, file, 2));
        }
    }
}
