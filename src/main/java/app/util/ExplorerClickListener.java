/*
 * Dialog button handler that starts an ExplorerFileTask on the explorer screen with the given text
 * input. Mode 0 runs the task with code 3 and every other mode with code 0; the clicked button's
 * id is not consulted.
 */
package app.util;

import android.content.DialogInterface;

import lib3c.app.explorer.explorer;
import lib3c.ui.widgets.lib3c_edit_text;

public final class ExplorerClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final explorer explorer;
    public final lib3c_edit_text input;

    public ExplorerClickListener(explorer context, lib3c_edit_text input, int mode) {
        this.mode = mode;
        this.explorer = context;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (mode) {
            case 0: {
                new ExplorerFileTask(explorer, input, 3).execute(new Void[0]);
                break;
            }
            default: {
                new ExplorerFileTask(explorer, input, 0).execute(new Void[0]);
                break;
            }
        }
    }
}
