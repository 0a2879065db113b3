package app.util;

import android.content.DialogInterface;

/**
 * Buttons of the delete task's linked-backup question; the task gets the code as its answer:
 * 0 yes, 1 all, 2 no.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final DeleteFilesTask owner;
    public final int mode;

    public DialogClickListener(DeleteFilesTask owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.complete(mode);
    }
}
