package app.util;

import android.app.AlertDialog;
import android.view.View;

/**
 * Buttons of the copy name-clash prompt. 0 yes: overwrite this file; 1 yes to all: overwrite it
 * and every later clash without asking; 2 no to all: skip it and every later clash.
 */
public final class ConfirmCopyClickListener implements View.OnClickListener {
    public final CopyFileTask owner;
    public final AlertDialog dialog;
    public final ExplorerFile file;
    public final int mode;

    public ConfirmCopyClickListener(CopyFileTask owner, AlertDialog dialog, ExplorerFile file, int mode) {
        this.owner = owner;
        this.dialog = dialog;
        this.file = file;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (mode == 1) {
            ArchiveWriter.overwriteAll = true;
        } else if (mode == 2) {
            ArchiveWriter.skipAll = true;
            owner.complete(null);
            return;
        }
        owner.complete(file);
    }
}
