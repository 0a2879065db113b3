/*
 * Handles clicks on dialog buttons for a BackgroundTask: each click dismisses the dialog and then
 * completes the owner with null. Mode 0 only completes, while any other mode first calls
 * setActive(false) on the owner.
 */
package app.util;

import android.app.AlertDialog;
import android.view.View;

/**
 * A common button click listener for BackgroundTask
 */
public final class DialogButtonClickListener implements View.OnClickListener {

    public final BackgroundTask owner;
    public final AlertDialog dialog;
    public final int mode;

    public DialogButtonClickListener(BackgroundTask owner, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch(mode) {
            case 0:
                dialog.dismiss();
                owner.complete(null);
                break;
            // Any nonzero mode lands here. setActive(false) runs before complete, so the owner is
            // already inactive when completion runs.
            default:
                dialog.dismiss();
                owner.setActive(false);
                owner.complete(null);
                break;
        }
    }
}
