package app.util;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import ccc71.explorer.R;

/**
 * OK of the permissions dialog: the ticked boxes give the new mode (the sum of their weights),
 * applied to the folder's content too when its box is ticked, then checked by VerifyTask.
 */
public final class PermissionsClickListener implements DialogInterface.OnClickListener {
    public final FileOpenTask holder;
    public final int[] ids;
    public final int[] weights;
    public final ExplorerFile file;
    public final char[] states;

    public PermissionsClickListener(FileOpenTask holder, int[] ids, int[] weights, ExplorerFile file, char[] states) {
        this.holder = holder;
        this.ids = ids;
        this.weights = weights;
        this.file = file;
        this.states = states;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        View view = (View) holder.result;
        int mode = 0;
        for (int i = 0; i < ids.length; i++) {
            if (((CheckBox) view.findViewById(ids[i])).isChecked()) mode += weights[i];
        }
        View recursive = view.findViewById(R.id.folder_permissions);
        boolean rec = holder.folder && recursive instanceof CheckBox && ((CheckBox) recursive).isChecked();
        new VerifyTask(holder, file, rec, mode, states, weights).execute();
    }
}
