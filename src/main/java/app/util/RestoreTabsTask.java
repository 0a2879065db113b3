/*
 * Builds the file objects for the saved tab paths off the UI thread, then appends them as tabs in
 * order and refreshes the tab strip.
 */
package app.util;

import lib3c.app.explorer.explorer;

/**
 * Reopens the saved tabs after the first one, which the explorer already shows.
 */
public final class RestoreTabsTask extends AppAsyncTask<Void, Void, ExplorerFile[]> {
    public final explorer explorer;
    public final String[] paths;

    public RestoreTabsTask(explorer explorer, String[] paths) {
        this.explorer = explorer;
        this.paths = paths;
    }

    @Override
    public ExplorerFile[] doInBackground(Void... params) {
        ExplorerFile[] folders = new ExplorerFile[paths.length];
        // Starts at 1 and leaves slot 0 null; the post step also starts at 1, so that slot is
        // never read.
        for (int i = 1; i < paths.length; i++) {
            folders[i] = FileFactory.fromPath(paths[i]);
        }
        return folders;
    }

    @Override
    public void onPostExecute(ExplorerFile[] folders) {
        if (explorer.isFinishing() || folders == null) return;
        for (int i = 1; i < folders.length; i++) {
            // Inserting at the current tab count appends, which keeps the saved order.
            explorer.tabStrip.insertTab(explorer.tabStrip.tabs.size(), folders[i]);
        }
        explorer.tabStrip.refreshTabs();
    }
}
