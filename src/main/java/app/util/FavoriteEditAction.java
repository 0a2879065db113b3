package app.util;

/**
 * Told by the favourite editor opened from the favourites picker (mode 1: a new favourite); passes
 * the change on to the picker's callback.
 */
public final class FavoriteEditAction extends RefreshCallback {
    public final FavoriteDialog dialog;
    public final int mode;

    public FavoriteEditAction(FavoriteDialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onRefreshRequested(boolean changed) {
        if (dialog.callback != null) {
            dialog.callback.onRefreshRequested(changed);
        }
    }
}
