/*
 * Reacts to any refresh request by reloading the explorer's current folder, whatever the changed
 * flag or mode.
 */
package app.util;

import lib3c.app.explorer.explorer;

public final class ExplorerRefreshCallback extends RefreshCallback {
    public final int mode;
    public final explorer explorer;

    public ExplorerRefreshCallback(explorer explorer, int mode) {
        this.mode = mode;
        this.explorer = explorer;
    }

    @Override
    public final void onRefreshRequested(boolean changed) {
        explorer.navigateTo(explorer.currentFolder, false);
    }
}
