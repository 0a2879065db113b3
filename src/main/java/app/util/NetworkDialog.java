package app.util;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import ccc71.explorer.R;

/**
 * Editor of one network share: name, server, port, path, domain, user and password; the share
 * type of the given folder is kept (a new share is SMB, type 6). Saving stores it under the name
 * and tells the callback. An instance stands behind the network picker rows
 * (lib3c_browse_new_net_item): createNew opens the editor on a new share or a copy of a named one.
 */
public final class NetworkDialog implements OnNewNetworkListener {
    public Activity activity;
    public RefreshCallback callback;

    private NetworkDialog() {
    }

    public void createNew(String copyOf) {
        NetFolder folder = null;
        if (copyOf != null) {
            ExplorerDatabase db = new ExplorerDatabase(activity, 2);
            for (NetFolder nf : db.getNets()) {
                if (copyOf.equals(nf.name)) folder = nf;
            }
            db.close();
        }
        show(activity, null, folder, callback);
    }

    public static void show(final Activity activity, String name, NetFolder folder, final RefreshCallback callback) {
        final NetFolder nf = folder != null ? new NetFolder(folder) : new NetFolder();
        if (folder == null) nf.type = 6;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText[] edits = new EditText[7];
        String[] values = {name, nf.server, nf.port, nf.path, nf.domain, nf.user, nf.password};
        for (int i = 0; i < edits.length; i++) {
            edits[i] = new EditText(activity);
            edits[i].setSingleLine();
            edits[i].setText(values[i]);
            layout.addView(edits[i]);
        }
        edits[3].setHint(R.string.text_path);
        edits[5].setHint(R.string.text_user);
        edits[6].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.menu_add_net);
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String newName = edits[0].getText().toString().trim();
            if (newName.length() == 0) return;
            nf.name = newName;
            nf.server = edits[1].getText().toString().trim();
            nf.port = edits[2].getText().toString().trim();
            nf.path = edits[3].getText().toString().trim();
            nf.domain = edits[4].getText().toString().trim();
            nf.user = edits[5].getText().toString();
            nf.password = edits[6].getText().toString();
            ExplorerDatabase db = new ExplorerDatabase(activity, 2);
            db.putNet(newName, nf);
            db.close();
            if (callback != null) callback.onRefreshRequested(true);
        });
        builder.show(true, null);
    }
}
