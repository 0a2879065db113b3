/*
 * Off the UI thread, it matches the pressed item against saved favourites and then saved network
 * shares, using isSame on a file built from each record. The first match is kept in the fields and
 * acted on back on the UI thread.
 */
package app.util;

import lib3c.app.explorer.explorer;

/**
 * Home page "edit": finds the favourite or network share behind the pressed item and opens its
 * editor; the explorer lists the home page again once it is saved.
 */
public final class HomeEditTask extends AppAsyncTask<Void, Void, Void> {
    public final explorer explorer;
    public final ExplorerFile file;
    public String favName;
    public String favPath;
    public String netName;
    public NetFolder net;

    public HomeEditTask(explorer explorer, ExplorerFile file) {
        this.explorer = explorer;
        this.file = file;
    }

    @Override
    public Void doInBackground(Void... params) {
        ExplorerDatabase db = new ExplorerDatabase(explorer, 1);
        String[] names = db.getFavNames();
        String[] paths = db.getFavPaths();
        db.close();
        // names and paths are read as parallel arrays, so names[i] is the name of paths[i]. A
        // favourite match returns before the share database is opened.
        for (int i = 0; i < paths.length; i++) {
            if (FileFactory.fromPath(paths[i]).isSame(file)) {
                favName = names[i];
                favPath = paths[i];
                return null;
            }
        }
        db = new ExplorerDatabase(explorer, 2);
        NetFolder[] nets = db.getNets();
        db.close();
        for (NetFolder nf : nets) {
            if (FileFactory.fromNet(nf).isSame(file)) {
                netName = nf.name;
                net = nf;
                break;
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // A favourite wins over a share, and when neither matched, nothing opens.
        if (explorer.isFinishing()) return;
        if (favPath != null) {
            FavoriteDialog.show(explorer, favName, favPath, new ExplorerRefreshCallback(explorer, 0));
        } else if (net != null) {
            NetworkDialog.show(explorer, netName, net, new ExplorerRefreshCallback(explorer, 1));
        }
    }
}
