/*
 * Handles OK of a rename dialog. An empty name or the unchanged name does nothing. Otherwise a new
 * thread builds the target in the same folder and moves the file, holding root access around the
 * move. Back on the UI thread it shows success or failure and lists the current folder again.
 */
package app.util;

import android.content.DialogInterface;

import ccc71.explorer.R;

import lib3c.app.explorer.explorer;
import lib3c.ui.widgets.lib3c_edit_text;

/**
 * OK of the rename dialog: moves the file to the typed name in the same folder, away from the UI
 * thread, then reports and lists the folder again.
 */
public final class RenameListener implements DialogInterface.OnClickListener {
    public final explorer explorer;
    public final lib3c_edit_text input;
    public final ExplorerFile file;
    public final int mode;

    public RenameListener(explorer explorer, lib3c_edit_text input, ExplorerFile file, int mode) {
        this.explorer = explorer;
        this.input = input;
        this.file = file;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String name = input.getText().toString();
        if (name.length() == 0 || name.equals(file.getName())) return;
        new Thread(() -> {
            ExplorerFile target = FileFactory.fromPath(file.getParent().getPath() + "/" + name);
            explorer.acquireRootAccess(file);
            // The move is tried only when no entry already has the new name, so an existing file
            // is never overwritten; in that case ok is false.
            final boolean ok = !target.exists() && file.moveTo(target);
            explorer.releaseRootAccess(file);
            explorer.deleteFile(explorer, file);
            explorer.runOnUiThread(() -> {
                ToastUtil.show(explorer, ok ? R.string.text_op_success : R.string.text_op_failed);
                if (!explorer.isFinishing()) explorer.navigateTo(explorer.currentFolder, false);
            });
        }).start();
    }
}
