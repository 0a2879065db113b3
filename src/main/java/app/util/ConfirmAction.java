package app.util;

import android.content.Intent;
import android.net.Uri;

import lib3c.app.explorer.explorer;

/**
 * Answer to "delete this favourite?": once confirmed the favourite goes from the database; for a
 * document-tree favourite the persisted access to its tree is given back too. Then the explorer
 * lists its folder again.
 */
public final class ConfirmAction implements ConfirmListener {
    public final FavoriteDeleteTask task;
    public final boolean isUri;
    public final int mode;

    public ConfirmAction(FavoriteDeleteTask task, boolean isUri, int mode) {
        this.task = task;
        this.isUri = isUri;
        this.mode = mode;
    }

    @Override
    public void onConfirmed(boolean confirmed) {
        if (!confirmed) return;
        explorer explorer = task.explorer;
        if (isUri) {
            try {
                explorer.getContentResolver().releasePersistableUriPermission(Uri.parse(task.selectedPath),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                // the grant was gone already
            }
        }
        ExplorerDatabase db = new ExplorerDatabase(explorer, 1);
        db.removeFav(task.selectedFavorite);
        db.close();
        explorer.navigateTo(explorer.currentFolder, false);
    }
}
