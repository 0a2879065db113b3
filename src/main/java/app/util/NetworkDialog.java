/*
 * Builds two dialogs over ExplorerDatabase mode 2, and each use opens the database, does its work
 * and closes it. showList creates the only instance kept by this code, and that instance listens
 * to every row. As a result, onEdit, onDelete and createNew each dismiss the list before opening
 * the editor or the delete confirmation. The editor works on a copy of the share and pulls the
 * fields back through read when OK or test is pressed. The callback is asked to refresh after a
 * save or a delete.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ccc71.explorer.R;

import lib3c.ui.browse.widgets.lib3c_browse_edit_item;
import lib3c.ui.browse.widgets.lib3c_browse_new_net_item;
import lib3c.ui.widgets.lib3c_drop_down;

/**
 * Network shares. showList lists the saved shares, each with edit and delete buttons, then the
 * row of lib3c_browse_new_net_item, whose "new" and "duplicate" entries call createNew. show is
 * the editor of one share: name, type (R.array.net_types, codes 1 to 7), server, port, path,
 * domain, user and password; "test" checks the share can be reached (ZipExportTask mode 2) and
 * saving stores it under its name, replacing the entry it edits.
 */
public final class NetworkDialog implements OnNewNetworkListener, OnEditListener, OnDeleteListener {
    /**
     * Set by showList and used later by the row listeners and createNew, which need the activity,
     * the refresh target and the list dialog to dismiss.
     */
    public Activity activity;
    public RefreshCallback callback;
    public AlertDialog dialog;

    /**
     * Private, so an instance only comes from showList with its fields filled.
     */
    private NetworkDialog() {
    }

    public static NetworkDialog showList(Activity activity, RefreshCallback callback) {
        NetworkDialog list = new NetworkDialog();
        list.activity = activity;
        list.callback = callback;
        ExplorerDatabase db = new ExplorerDatabase(activity, 2);
        // The names are read once, when the list is built. Edit, delete and new all dismiss this
        // dialog, so the list never stays on screen after a change.
        String[] names = db.getNetNames();
        db.close();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String name : names) {
            lib3c_browse_edit_item row = new lib3c_browse_edit_item(R.drawable.shortcut_net, activity, name);
            // The tag carries the share name back to onEdit and onDelete.
            row.setTag(name);
            row.setOnEditListener(list);
            row.setOnDeleteListener(list);
            layout.addView(row);
        }
        SdsInfo sds = new SdsInfo();
        sds.names = names;
        lib3c_browse_new_net_item add = new lib3c_browse_new_net_item(activity, sds, 0);
        add.setOnNewListener(list);
        layout.addView(add);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);
        AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.button_net);
        builder.setView(scroll);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        // Kept so that the listeners can close the list before they open the next dialog.
        list.dialog = builder.show(true, null);
        return list;
    }

    /**
     * Goes through every saved share and returns the last one whose name is equal to name, or null
     * when none matches, which includes a null name.
     */
    private static NetFolder find(Activity activity, String name) {
        ExplorerDatabase db = new ExplorerDatabase(activity, 2);
        NetFolder found = null;
        for (NetFolder nf : db.getNets()) {
            if (nf.name.equals(name)) found = nf;
        }
        db.close();
        return found;
    }

    // A new share, or a copy (without its name) of the share named copyOf.
    public void createNew(String copyOf) {
        NetFolder folder = null;
        // A null copyOf, or a name that no longer exists, leaves folder null, so show starts a
        // blank share of type 6. Clearing the copy's name leaves the editor's name field empty.
        if (copyOf != null) {
            folder = find(activity, copyOf);
            if (folder != null) {
                folder = new NetFolder(folder);
                folder.name = null;
            }
        }
        if (dialog != null) dialog.dismiss();
        show(activity, null, folder, callback);
    }

    @Override
    public void onEdit(lib3c_browse_edit_item item) {
        // The old name goes to the editor so that saving under a different name removes this
        // entry. If find returns null, the editor opens blank but still replaces the old name on
        // save.
        String name = (String) item.getTag();
        if (dialog != null) dialog.dismiss();
        show(activity, name, find(activity, name), callback);
    }

    @Override
    public void onDelete(lib3c_browse_edit_item item) {
        final String name = (String) item.getTag();
        if (dialog != null) dialog.dismiss();
        // Nothing is removed until the user confirms, and the refresh happens only after a
        // removal.
        new ConfirmDialog(activity, 22, activity.getString(R.string.text_confirm_net_delete) + "\n" + name, confirmed -> {
            if (!confirmed) return;
            ExplorerDatabase db = new ExplorerDatabase(activity, 2);
            db.removeNet(name);
            db.close();
            if (callback != null) callback.onRefreshRequested(true);
        });
    }

    /**
     * name is the stored entry being edited, or null for a new share; folder gives the starting
     * values and is never changed.
     */
    public static void show(final Activity activity, final String name, NetFolder folder, final RefreshCallback callback) {
        // nf is a copy, so neither the caller's object nor the stored share changes before OK. A
        // new share starts at type 6, which is drop-down index 5.
        final NetFolder nf = folder != null ? new NetFolder(folder) : new NetFolder();
        if (folder == null) nf.type = 6;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final lib3c_drop_down type = new lib3c_drop_down(activity);
        type.setEntries(R.array.net_types);
        type.setSelected(nf.type - 1);
        // The fixed order is name, server, port, path, domain, user, password, and read depends on
        // these indices. The type drop-down goes right after the name field.
        final EditText[] edits = new EditText[7];
        String[] values = {name != null ? name : nf.name, nf.server, nf.port, nf.path, nf.domain, nf.user, nf.password};
        int[] hints = {R.string.text_name, R.string.text_server, R.string.text_port, R.string.text_path, R.string.text_domain, R.string.text_user, R.string.text_password};
        for (int i = 0; i < edits.length; i++) {
            edits[i] = new EditText(activity);
            edits[i].setSingleLine();
            edits[i].setHint(hints[i]);
            edits[i].setText(values[i]);
            layout.addView(edits[i]);
            if (i == 0) layout.addView(type);
        }
        edits[6].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);
        AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.menu_add_net);
        builder.setView(scroll);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setNeutralButton(R.string.button_test, null);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String newName = edits[0].getText().toString().trim();
            // An empty or blank name returns without storing anything.
            if (newName.length() == 0) return;
            read(nf, type, edits);
            ExplorerDatabase db = new ExplorerDatabase(activity, 2);
            // On a rename, the old entry is removed first: editing "nas" and saving it as "nas2"
            // leaves only "nas2".
            if (name != null && !name.equals(newName)) db.removeNet(name);
            db.putNet(newName, nf);
            db.close();
            if (callback != null) callback.onRefreshRequested(true);
        });
        final AlertDialog dialog = builder.show(true, null);
        // Set after show so that testing leaves the editor open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
            // The test reads the fields into a throwaway copy, so nf changes only when OK is
            // pressed.
            NetFolder test = new NetFolder(nf);
            read(test, type, edits);
            new ZipExportTask(activity, test, activity, dialog).execute();
        });
    }

    private static void read(NetFolder nf, lib3c_drop_down type, EditText[] edits) {
        // Name, server, port, path and domain are trimmed, while user and password are kept
        // exactly as typed. The type changes only when the drop-down has a selection (-1 means
        // none), and the code is the index plus 1.
        nf.name = edits[0].getText().toString().trim();
        if (type.selected != -1) nf.type = type.selected + 1;
        nf.server = edits[1].getText().toString().trim();
        nf.port = edits[2].getText().toString().trim();
        nf.path = edits[3].getText().toString().trim();
        nf.domain = edits[4].getText().toString().trim();
        nf.user = edits[5].getText().toString();
        nf.password = edits[6].getText().toString();
    }
}
