/*
 * Dialog button handler that starts a zip export for files chosen in the explorer, holding them
 * together with the name input field and a send flag until the click.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import ccc71.explorer.R;

import java.util.ArrayList;

import lib3c.app.explorer.explorer;

public final class ZipClickListener implements DialogInterface.OnClickListener {

    public final ArrayList files;
    public final EditText input;
    public final boolean send;
    public final explorer explorer;

    public ZipClickListener(final explorer context, final EditText userInput, ArrayList files, final boolean send) {
        explorer = context;
        this.files = files;
        input = userInput;
        this.send = send;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        Context context = explorer;
        // Passes itself so the task can read the file list, the name field and the send
        // flag.
        ZipExportTask task = new ZipExportTask(this, context, context.getString(R.string.text_zipping));
        // A new task is built and run on each click, so repeated clicks start separate exports.
        task.execute(new Void[0]);
    }
}
