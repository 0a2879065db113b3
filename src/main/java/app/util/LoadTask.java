/*
 * Lists a folder in the background, splitting its entries into sorted folder and file lists, and
 * returns an error text when the listing fails. On the UI thread the result replaces the
 * explorer's lists with the parent first and files passed through addIfMatches. It then records
 * history and calls finishLoading.
 */
package app.util;

import ccc71.explorer.R;

import java.util.ArrayList;

import lib3c.app.explorer.explorer;

/**
 * Lists a folder that needs neither root nor a special page. The listing is built apart and only
 * handed to the explorer when no later navigation has raised its loadCounter past counter.
 */
public final class LoadTask extends AppAsyncTask<Void, Void, String> {
    public final explorer explorer;
    public ExplorerFile folder;
    public final int counter;
    public final boolean trackHistory;
    public final ArrayList<ExplorerFile> folders = new ArrayList<>();
    public final ArrayList<ExplorerFile> files = new ArrayList<>();
    public ExplorerFile pending;

    public LoadTask(explorer explorer, ExplorerFile folder, int counter, boolean trackHistory) {
        this.explorer = explorer;
        this.folder = folder;
        this.counter = counter;
        this.trackHistory = trackHistory;
    }

    @Override
    public String doInBackground(Void... params) {
        // A file opens its folder, scrolled to the file.
        if (((FileItem) folder).isFile() && folder.getParent() != null) {
            pending = folder;
            folder = folder.getParent();
        }
        // A null filter takes every entry. A null result means the listing failed, and exists()
        // picks the message, so an existing folder is reported as permission denied.
        ExplorerFile[] children = folder.listFiles(null);
        if (children == null) {
            return folder.exists() ? "Permission denied" : explorer.getString(R.string.text_folder_not_found);
        }
        for (ExplorerFile child : children) {
            if (!explorer.showHidden && child.isHidden()) continue;
            (child.isFolder() ? folders : files).add(child);
        }
        explorer.sortList(folders);
        explorer.sortList(files);
        return null;
    }

    @Override
    public void onPostExecute(String error) {
        // A stale result is dropped: a task started with counter 3 does nothing once a newer
        // navigation has set loadCounter to 4.
        if (explorer.isFinishing() || counter != explorer.loadCounter) return;
        explorer.currentFolder = folder;
        if (pending != null) explorer.pendingFolder = pending;
        explorer.folderList.clear();
        explorer.fileList.clear();
        ExplorerFile parent = folder.getParent();
        explorer.hasParentEntry = parent != null;
        if (parent != null) explorer.folderList.add(parent);
        explorer.folderList.addAll(folders);
        for (ExplorerFile file : files) {
            explorer.addIfMatches(explorer.fileList, file);
        }
        if (trackHistory) explorer.pushHistory(folder);
        explorer.finishLoading(error, false);
        // Only an existing folder that failed to list asks for access to its path.
        if (error != null && folder.exists()) AccessRequests.requestAccess(explorer, folder.getPath());
    }
}
