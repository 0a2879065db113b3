/*
 * Handles a button in a file dialog. Every branch first dismisses the AlertDialog, then starts a
 * task on the host FileInfoTask's activity for the target file.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import lib3c.app.explorer.explorer;

public final class DialogActionListener implements View.OnClickListener {
    public final int actionId;
    public final FileInfoTask host;
    public final AlertDialog dialog;
    public final ExplorerFile target;

    public DialogActionListener(FileInfoTask host, AlertDialog dialog, ExplorerFile target, int actionId) {
        this.actionId = actionId;
        this.host = host;
        this.dialog = dialog;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ExplorerFile fileEntry;
        Dialog alertDialog;
        FileInfoTask fileInfoTask;
        // actionId 0 opens the file with FileOpenTask. 1 runs PermissionDialogTask with mode 1.
        // Any other value, including negatives, runs it with mode 0.
        switch (actionId) {
            case 0:
                alertDialog = dialog;
                fileInfoTask = host;
                fileEntry = target;
                // The dialog is closed before the task starts, so it is gone whatever the task
                // then shows.
                alertDialog.dismiss();
                new FileOpenTask(fileInfoTask.activity, fileEntry).execute(new Void[0]);
                return;
            case 1:
                alertDialog = dialog;
                fileInfoTask = host;
                fileEntry = target;
                alertDialog.dismiss();
                // The last constructor argument is the only thing that separates this branch from
                // the default one.
                new PermissionDialogTask(fileInfoTask.activity, fileEntry, 1).execute(new Void[0]);
                return;
            default:
                alertDialog = dialog;
                fileInfoTask = host;
                fileEntry = target;
                alertDialog.dismiss();
                new PermissionDialogTask(fileInfoTask.activity, fileEntry, 0).execute(new Void[0]);
                return;
        }
    }
}
