package app.util;

import android.view.View;

import lib3c.app.explorer.explorer;

/**
 * Explorer tool bar buttons by mode: 0 back, 1 forward in the history, 2 multi-select on / off,
 * 3 the network shares, 4 the favourites (lists with add, edit and delete), 5 retry the listing.
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final explorer explorer;
    public final int mode;

    public ToolbarClickListener(explorer explorer, int mode) {
        this.explorer = explorer;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                explorer.goBackInHistory();
                break;
            case 1:
                if (explorer.historyIndex < explorer.historyStack.size() - 1) {
                    explorer.navigateTo(explorer.historyStack.get(++explorer.historyIndex), false);
                }
                break;
            case 2:
                if (explorer.multiSelect) explorer.clearSelection();
                else explorer.setMultiSelect(true);
                break;
            case 3:
                NetworkDialog.showList(explorer, new ExplorerRefreshCallback(explorer, 1));
                break;
            case 4:
                FavoriteDialog.showList(explorer, new ExplorerRefreshCallback(explorer, 0));
                break;
            default:
                explorer.navigateTo(explorer.currentFolder, false);
                break;
        }
    }
}
