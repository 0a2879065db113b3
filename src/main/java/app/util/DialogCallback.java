package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import lib3c.app.explorer.explorer;

/**
 * Answer chosen by mode. 12: after the settings export, the positive button opens the explorer on
 * the exported document (uri).
 */
public final class DialogCallback implements ConfirmListener {
    public final int mode;
    public final ZipExportTask task;
    public final Uri uri;
    public final Activity activity;

    public DialogCallback(int mode, ZipExportTask task, Uri uri, Activity activity) {
        this.mode = mode;
        this.task = task;
        this.uri = uri;
        this.activity = activity;
    }

    @Override
    public void onConfirmed(boolean confirmed) {
        if (mode == 12 && confirmed) {
            activity.startActivity(new Intent("lib3c.explore", uri, activity, explorer.class));
        }
    }
}
