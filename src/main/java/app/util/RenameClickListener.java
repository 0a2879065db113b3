package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import ccc71.explorer.R;

import lib3c.ui.widgets.lib3c_edit_text;

/**
 * Rename button of the copy name-clash prompt: asks for another name in the same folder. A name
 * that is free becomes the copy's target; a name that is taken, an empty one or cancel brings the
 * prompt back for that file.
 */
public final class RenameClickListener implements View.OnClickListener {
    public final CopyFileTask owner;
    public final Activity activity;
    public final ExplorerFile file;
    public final AlertDialog dialog;

    public RenameClickListener(CopyFileTask owner, Activity activity, ExplorerFile file, AlertDialog dialog) {
        this.owner = owner;
        this.activity = activity;
        this.file = file;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        final lib3c_edit_text edit = new lib3c_edit_text(activity);
        edit.setSingleLine();
        edit.setText(file.getName());
        AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.title_rename_file);
        builder.setView(edit);
        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.cancel, (d, which) -> owner.showUserPrompt(activity, file));
        builder.setPositiveButton(android.R.string.ok, (d, which) -> {
            String name = edit.getText().toString();
            ExplorerFile target = name.length() == 0 ? file : PathUtils.getChild(file.getParent().getPath(), name);
            if (target.exists()) {
                owner.showUserPrompt(activity, target);
            } else {
                owner.complete(target);
            }
        });
        builder.show(false, null);
    }
}
