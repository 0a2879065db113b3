package app.util;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ccc71.explorer.R;

/**
 * OK of the SELinux context dialog (mode 0: the label field, an empty label restores the default
 * context) and of the owner dialog (mode 1: user and group fields). The folder's content follows
 * when its box is ticked.
 */
public final class PermissionListener implements DialogInterface.OnClickListener {
    public final PermissionDialogTask request;
    public final View first;
    public final TextView second;
    public final ExplorerFile file;

    public PermissionListener(PermissionDialogTask request, View first, TextView second, ExplorerFile file) {
        this.request = request;
        this.first = first;
        this.second = second;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        View recursive = request.view.findViewById(R.id.folder_permissions);
        boolean rec = recursive instanceof CheckBox && recursive.getVisibility() == View.VISIBLE && ((CheckBox) recursive).isChecked();
        if (request.mode == 0) {
            request.contextLabel = second.getText().toString().trim();
            new SelinuxContextTask(request, file, rec, request.contextLabel.length() == 0 ? 0 : 1).execute();
        } else {
            request.contextLabel = ((TextView) first).getText().toString().trim();
            request.owner = second.getText().toString().trim();
            new WifiEnableTask(request, file, rec).execute();
        }
    }
}
