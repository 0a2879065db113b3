/*
 * Both dialogs open a fresh ExplorerDatabase for each read or write and close it right after, and
 * every stored change ends with callback.onRefreshRequested(true) when a callback is set. Edit and
 * delete first dismiss the list; edit reopens the editor with the stored path, and delete asks
 * ConfirmDialog before removing anything. Each row carries its favourite's name as its view tag,
 * which is how the listeners find the entry.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ccc71.explorer.R;

import lib3c.ui.browse.widgets.lib3c_browse_edit_item;
import lib3c.ui.browse.widgets.lib3c_browse_new_fav_item;

/**
 * Favourites. showList lists them, each with edit and delete buttons, then the row of
 * lib3c_browse_new_fav_item ("new" opens the editor, "from provider" the document tree picker);
 * its activity and callback are read by that row. show is the editor of one favourite (name and
 * path): saving stores it under the name, replacing the entry it edits, and tells the callback.
 */
public final class FavoriteDialog implements OnNewFavoriteListener, OnEditListener, OnDeleteListener {
    public Activity activity;
    public RefreshCallback callback;
    public AlertDialog dialog;

    private FavoriteDialog() {
    }

    public static FavoriteDialog showList(Activity activity, RefreshCallback callback) {
        FavoriteDialog list = new FavoriteDialog();
        list.activity = activity;
        list.callback = callback;
        // The database is read and closed before any view is built, so none stays open while the
        // dialog is up.
        ExplorerDatabase db = new ExplorerDatabase(activity, 1);
        String[] names = db.getFavNames();
        db.close();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String name : names) {
            lib3c_browse_edit_item row = new lib3c_browse_edit_item(R.drawable.shortcut_folder, activity, name);
            row.setTag(name);
            row.setOnEditListener(list);
            row.setOnDeleteListener(list);
            layout.addView(row);
        }
        lib3c_browse_new_fav_item add = new lib3c_browse_new_fav_item(activity);
        add.setOnNewListener(list);
        layout.addView(add);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);
        AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.button_favs);
        builder.setView(scroll);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        // The list dialog is kept so onEdit and onDelete can dismiss it before opening their own
        // dialog; while it is still null they skip the dismiss.
        list.dialog = builder.show(true, null);
        return list;
    }

    @Override
    public void onEdit(lib3c_browse_edit_item item) {
        String name = (String) item.getTag();
        ExplorerDatabase db = new ExplorerDatabase(activity, 1);
        String[] names = db.getFavNames();
        String[] paths = db.getFavPaths();
        db.close();
        String path = null;
        // Names and paths come back as parallel arrays. The loop keeps the path at the last index
        // whose name matches, and path stays null when none does, so the editor then opens with no
        // path.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) path = paths[i];
        }
        if (dialog != null) dialog.dismiss();
        show(activity, name, path, callback);
    }

    @Override
    public void onDelete(lib3c_browse_edit_item item) {
        final String name = (String) item.getTag();
        if (dialog != null) dialog.dismiss();
        // Only a confirmed delete removes the favourite and asks for a refresh; cancelling leaves
        // the list closed.
        new ConfirmDialog(activity, 21, activity.getString(R.string.text_confirm_favs_delete) + "\n" + name, confirmed -> {
            if (!confirmed) return;
            ExplorerDatabase db = new ExplorerDatabase(activity, 1);
            db.removeFav(name);
            db.close();
            if (callback != null) callback.onRefreshRequested(true);
        });
    }

    /**
     * name is the favourite being edited, null or empty for a new one, and path may be null; both
     * prefill the fields.
     */
    public static void show(final Activity activity, final String name, String path, final RefreshCallback callback) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameEdit = new EditText(activity);
        nameEdit.setSingleLine();
        nameEdit.setHint(R.string.text_name);
        nameEdit.setText(name);
        final EditText pathEdit = new EditText(activity);
        pathEdit.setSingleLine();
        pathEdit.setHint(R.string.text_path);
        pathEdit.setText(path);
        layout.addView(nameEdit);
        layout.addView(pathEdit);
        AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.menu_add_fav);
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String newName = nameEdit.getText().toString().trim();
            String newPath = pathEdit.getText().toString().trim();
            // If either field is blank after trimming, nothing is stored and no refresh is asked
            // for.
            if (newName.length() == 0 || newPath.length() == 0) return;
            ExplorerDatabase db = new ExplorerDatabase(activity, 1);
            // A rename removes the old entry first, so editing "Music" to "Songs" leaves only
            // "Songs". When the name is unchanged, nothing is removed here and the entry is
            // written again under the same name.
            if (name != null && name.length() != 0 && !name.equals(newName)) db.removeFav(name);
            db.addFav(newName, newPath);
            db.close();
            if (callback != null) callback.onRefreshRequested(true);
        });
        builder.show(true, null);
    }
}
