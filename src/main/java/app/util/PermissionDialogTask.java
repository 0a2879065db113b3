/*
 * Works in one of two modes: mode 0 handles the file's SELinux context label, any other mode its
 * owner and group. doInBackground records whether the file is a folder and loads the two values
 * into the shared fields contextLabel and owner, cancelling the task when one is missing, and the
 * cancelled path ends in a failure toast from onCancelled. onPostExecute, unless the activity is
 * finishing, inflates the mode's layout, hides folder_permissions for non-folders, fills the
 * fields and shows an alert whose OK button passes the inputs and the file to a
 * PermissionListener.
 */
package app.util;

import android.view.View;
import android.widget.TextView;

import ccc71.explorer.R;

import lib3c.app.explorer.explorer;
import lib3c.ui.widgets.lib3c_drop_down;

/**
 * Loads a file's SELinux context or its owner and group in the background, then shows a dialog to change them.
 */

public final class PermissionDialogTask extends AppAsyncTask {

    public final explorer explorer;
    public final ExplorerFile file;
    public boolean isFolder;
    public View view;
    /**
     * Mode 0 stores the SELinux context label here; other modes store the owner text from
     * getOwnerInfo index 1.
     */
    public String contextLabel;
    public final int mode;
    /**
     * Mode 0 stores the application context here, used only in the null check; other modes store
     * the group text, read back as a String by onPostExecute.
     */
    public Object owner;

    public PermissionDialogTask(explorer context, ExplorerFile file, int mode) {
        super();
        this.mode = mode;
        this.explorer = context;
        this.file = file;
    }

    @Override
    public final Object doInBackground(Object[] args) {
        switch (mode) {
            case 0: {
                // When isFolder is false, the dialog hides folder_permissions.
                isFolder = ((FileItem) file).isDir();
                // get a label
                owner = explorer.getApplicationContext();
                contextLabel = FileUtils.getContextLabel(file);
                // A missing label or context cancels the task; the null return is fine since
                // onPostExecute does not use its result.
                if (contextLabel == null || owner == null) {
                    cancel(false);
                }
                return null;
            }
            default: {
                isFolder = ((FileItem) file).isDir();
                // get the fields
                String ugs[] = FileUtils.getOwnerInfo(file);
                // When getOwnerInfo returns null the fields stay unset; otherwise indices 1 and 2
                // are read, so the array needs at least three entries.
                if (ugs == null) {
                    cancel(false);
                } else {
                    contextLabel = ugs[1];
                    owner = ugs[2];
                    if (contextLabel == null || owner == null)
                        cancel(false);
                }
                return null;
            }
        }
    }

    @Override
    public final void onCancelled() {
        switch (mode) {
            case 0:
                ToastUtil.show(explorer, R.string.text_op_failed);
                break;
            default:
                ToastUtil.show(explorer, R.string.text_op_failed);
                break;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        int themeId;
        switch (mode) {
            case 0: {
                // do the dialog when possible
                if (!explorer.isFinishing()) {
                    // The layout is inflated without a parent and attached through
                    // builder.setView.
                    view = explorer.getLayoutInflater().inflate(R.layout.at_explorer_context, null, false);
                    if (!isFolder)
                        view.findViewById(R.id.folder_permissions).setVisibility(View.GONE);
                    // set the fields
                    TextView contextEdit = (TextView) view.findViewById(R.id.et_se_context);
                    contextEdit.setText(contextLabel);
                    // The current label is shown read-only; a new one comes from the drop-down,
                    // whose selection listener is a DelayedAction given this task and the label
                    // view.
                    contextEdit.setEnabled(false);
                    // setting up drop down list of se linux contexts
                    lib3c_drop_down contextsList = (lib3c_drop_down) view.findViewById(R.id.dd_context_selection);
                    contextsList.setEntries(R.array.explorer_contexts);
                    // The list starts at the first entry of explorer_contexts.
                    contextsList.setSelected(0);
                    contextsList.setOnItemSelectedListener(new DelayedAction(8, this, contextEdit));
                    // create the dialog
                    themeId = DialogUtils.getThemeId(file);
                    AlertBuilder builder = new AlertBuilder(explorer);
                    builder.setCancelable(true);
                    builder.setView(view);
                    builder.setTitle(file.getName());
                    builder.setIcon(themeId);
                    // OK hands the drop-down, label view and file to a PermissionListener; Cancel
                    // has no listener.
                    builder.setPositiveButton(android.R.string.ok, new PermissionListener(this, contextsList, contextEdit, file));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
                break;
            }
            default: {
                // do the dialog when possible
                if (!explorer.isFinishing()) {
                    view = explorer.getLayoutInflater().inflate(R.layout.at_explorer_owner, null, false);
                    if (!isFolder)
                        view.findViewById(R.id.folder_permissions).setVisibility(View.GONE);
                    // set the fields
                    TextView userEdit = (TextView) view.findViewById(R.id.et_owner);
                    // The owner field shows contextLabel and the group field shows owner, the two
                    // values from getOwnerInfo; the String cast holds only in this branch, since
                    // mode 0 keeps a Context in owner.
                    userEdit.setText(contextLabel);
                    TextView groupEdit = (TextView) view.findViewById(R.id.et_group);
                    groupEdit.setText((String) owner);
                    // create the dialog
                    themeId = DialogUtils.getThemeId(file);
                    AlertBuilder builder = new AlertBuilder(explorer);
                    builder.setCancelable(true);
                    builder.setView(view);
                    builder.setTitle(file.getName());
                    builder.setIcon(themeId);
                    // Here OK hands the owner and group fields and the file to a
                    // PermissionListener.
                    builder.setPositiveButton(android.R.string.ok, new PermissionListener(this, userEdit, groupEdit, file));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
                break;
            }
        }
    }
}
