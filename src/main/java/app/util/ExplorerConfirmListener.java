/*
 * Runs a two-step confirmation in the explorer activity before the selected items are written.
 */
package app.util;

import ccc71.explorer.R;

import java.util.ArrayList;

import lib3c.app.explorer.explorer;

public final class ExplorerConfirmListener implements ConfirmListener {
    public final int kind;
    public final explorer activity;
    public final ArrayList items;

    public ExplorerConfirmListener(explorer activity, ArrayList items, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onConfirmed(boolean confirmed) {
        switch (this.kind) {
            // Kind 0 asks a second time with the flash-now question, using a kind-1 listener that
            // carries the same items list.
            case 0: {
                if (confirmed) {
                    new ConfirmDialog(activity, 74, activity.getString(R.string.yes_no_flash_now), new ExplorerConfirmListener(activity, this.items, 1));
                }
                return;
            }
            default: {
                // Any other kind starts AsyncWriteTask on the items once confirmed. Declining at
                // either step does nothing.
                if (confirmed) {
                    new AsyncWriteTask(activity, this.items);
                }
                return;
            }
        }
    }
}
