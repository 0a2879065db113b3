package app.util;

import java.util.ArrayList;

/**
 * Listing filter of a BrowseTask: each entry goes into the explorer's folder or file list, and a
 * failed listing is reported to the task.
 */
public final class ListingCallback implements FileEntryFilter {
    public final int mode;
    public final BrowseTask task;

    public ListingCallback(int mode, BrowseTask task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final boolean accept(ExplorerFile file, Object data) {
        ArrayList<ExplorerFile> list = ((FileItem) file).isFile() ? task.explorer.fileList : task.explorer.folderList;
        list.add(file);
        return true;
    }

    @Override
    public final void onError(String message) {
        task.onFailure();
    }
}
