/*
 * Walks the folder tree from the explorer's current folder, collecting children whose lower-cased
 * name contains the query. On completion it hands the hits to the explorer as a search page and
 * navigates there.
 */
package app.util;

import java.util.ArrayList;
import java.util.Locale;

import lib3c.app.explorer.explorer;

/**
 * Searches the current folder and every folder below it for names holding the (lower-case) query
 * and shows the hits as the page "/search:" + query.
 */
public final class SearchTask extends BackgroundTask {
    public final explorer explorer;
    public final String query;
    public final ExplorerFile root;
    public final ArrayList<ExplorerFile> results = new ArrayList<>();

    public SearchTask(Object owner, explorer explorer, String title, String query) {
        super(owner, title, 0);
        this.explorer = explorer;
        this.query = query;
        this.root = explorer.currentFolder;
    }

    @Override
    public void doInBackground() {
        ArrayList<ExplorerFile> pending = new ArrayList<>();
        pending.add(root);
        // The pending list is used first in, first out, so folders are listed level by level;
        // cancelling the task stops the walk.
        while (pending.size() != 0 && !task.isCancelled()) {
            ExplorerFile[] children = pending.remove(0).listFiles(null);
            // A folder that cannot be listed yields null and is skipped.
            if (children == null) continue;
            for (ExplorerFile child : children) {
                // Unless the explorer shows hidden files, hidden entries are skipped entirely,
                // including everything below a hidden folder.
                if (!explorer.showHidden && child.isHidden()) continue;
                if (child.getName().toLowerCase(Locale.getDefault()).contains(query)) results.add(child);
                if (child.isFolder()) pending.add(child);
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        dismissProgress();
        if (explorer.isFinishing()) return;
        ExplorerFile page = FileFactory.fromPath("/search:" + query);
        explorer.currentFiles = results;
        explorer.pushHistory(page);
        explorer.navigateTo(page, false);
    }
}
