package app.util;

/**
 * Answer chosen by mode. 14: "delete this network share?" of a FavoriteDeleteTask (owner); once
 * confirmed the share goes from the database and the explorer lists its folder again.
 */
public final class ConfirmCallback implements ConfirmListener {
    public final int mode;
    public final Object owner;

    public ConfirmCallback(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onConfirmed(boolean confirmed) {
        if (mode == 14 && confirmed) {
            FavoriteDeleteTask task = (FavoriteDeleteTask) owner;
            ExplorerDatabase db = new ExplorerDatabase(task.explorer, 2);
            db.removeNet(task.selectedNetwork);
            db.close();
            task.explorer.navigateTo(task.explorer.currentFolder, false);
        }
    }
}
