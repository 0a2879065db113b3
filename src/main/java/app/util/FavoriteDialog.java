package app.util;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import ccc71.explorer.R;

/**
 * Editor of one favourite (name and path). Saving stores it under the name, replacing an entry of
 * the same name, and tells the callback. An instance stands behind the favourites picker rows
 * (lib3c_browse_new_fav_item): its activity and the callback told of new favourites.
 */
public final class FavoriteDialog implements OnNewFavoriteListener {
    public Activity activity;
    public RefreshCallback callback;

    private FavoriteDialog() {
    }

    public static void show(final Activity activity, String name, String path, final RefreshCallback callback) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameEdit = new EditText(activity);
        nameEdit.setSingleLine();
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
            if (newName.length() == 0 || newPath.length() == 0) return;
            ExplorerDatabase db = new ExplorerDatabase(activity, 1);
            db.putFav(newName, newPath);
            db.close();
            if (callback != null) callback.onRefreshRequested(true);
        });
        builder.show(true, null);
    }
}
