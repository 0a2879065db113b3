package app.util;

import lib3c.app.explorer.explorer;

/**
 * After a favourite (mode 0) or network share (mode 1) copied from the home page is saved, the
 * home page is shown again.
 */
public final class EntryDialogCallback extends RefreshCallback {
    public final PreviewLoader loader;
    public final int mode;

    public EntryDialogCallback(PreviewLoader loader, int mode) {
        this.loader = loader;
        this.mode = mode;
    }

    @Override
    public final void onRefreshRequested(boolean changed) {
        explorer explorer = (explorer) loader.loadCount;
        explorer.navigateTo(explorer.currentFolder, false);
    }
}
