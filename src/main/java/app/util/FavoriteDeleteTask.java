/*
 * Finds which saved favorite and which saved network folder point at a given explorer entry, then
 * asks the user to confirm deleting one of them. doInBackground reads both lists from
 * ExplorerDatabase and records the first match of each in fields. onPostExecute depends on those
 * fields and shows at most one confirmation dialog, preferring the favorite over the network
 * folder.
 */
package app.util;

import ccc71.explorer.R;

import lib3c.app.explorer.explorer;

public final class FavoriteDeleteTask extends AppAsyncTask {
    public final explorer explorer;
    public final ExplorerFile filter;
    public String[] favoriteNames;
    public String[] favoritePaths;
    public String selectedFavorite;
    public String selectedNetwork;
    public String selectedPath;

    public FavoriteDeleteTask(explorer explorer, ExplorerFile entry) {
        super();
        this.explorer = explorer;
        this.filter = entry;
    }

    /**
     * Finds the first favorite and the first network folder matching the entry; the network is
     * removed once the user confirms (ConfirmCallback).
     */
    @Override
    public final Object doInBackground(Object[] params) {
        // The database opened with 1 holds the favorites. Names and paths are parallel arrays, so
        // favoriteNames must be at least as long as favoritePaths.
        ExplorerDatabase explorerDatabase = new ExplorerDatabase(this.explorer, 1);
        this.favoriteNames = explorerDatabase.getFavNames();
        this.favoritePaths = explorerDatabase.getFavPaths();
        for (int i = 0; i < this.favoritePaths.length; i++) {
            if (FileFactory.fromPath(this.favoritePaths[i]).isSame(this.filter)) {
                this.selectedFavorite = this.favoriteNames[i];
                this.selectedPath = this.favoritePaths[i];
                break;
            }
        }
        explorerDatabase.close();
        ExplorerDatabase netDatabase = new ExplorerDatabase(this.explorer, 2);
        for (NetFolder net : netDatabase.getNets()) {
            if (FileFactory.fromNet(net).isSame(this.filter)) {
                this.selectedNetwork = net.name;
                break;
            }
        }
        netDatabase.close();
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        explorer activity = this.explorer;
        if (!activity.isFinishing()) {
            if (this.selectedFavorite != null) {
                String favorite = this.selectedFavorite.startsWith("SD:") ? this.selectedFavorite.substring(3) : this.selectedFavorite;
                boolean isUri = favorite.startsWith("URI:");
                new ConfirmDialog(activity, isUri ? 85 : 21, activity.getString(isUri ? R.string.text_confirm_favs_uri_delete : R.string.text_confirm_favs_delete) + "\n" + (isUri ? favorite.substring(4) : favorite), new ConfirmAction(this, isUri, 2));
            } else if (this.selectedNetwork != null) {
                // Reached only when no favorite matched, so a network folder is offered for
                // deletion only then.
                new ConfirmDialog(activity, 22, activity.getString(R.string.text_confirm_net_delete) + "\n" + this.selectedNetwork, new ConfirmCallback(14, this));
            }
        }
    }
}
