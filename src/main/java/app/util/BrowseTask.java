/*
 * Lists the explorer's current folder in the background and hands the result back to the explorer.
 * doInBackground rebuilds the explorer's shared folder and file lists, puts the parent entry
 * first, fills the lists through a ListingCallback, caches folder sizes and re-sorts.
 * publishListing (on progress) and onPostExecute (at the end) push the folder to history once when
 * needsRefresh is set, then call finishLoading, with true for a partial listing and false for the
 * final one. The background work stops early when explorer.loadTask no longer points to this task.
 */
package app.util;

import android.util.Log;

import java.util.ArrayList;

import lib3c.app.explorer.explorer;
import lib3c.files.data.FileEntry;

public final class BrowseTask extends ListingTask {
  public final BrowseTask self = this;
  public final explorer explorer;
  public boolean needsRefresh;
  public String path = null;

  public BrowseTask(explorer explorer, boolean needsRefresh) {
    this.explorer = explorer;
    this.needsRefresh = needsRefresh;
  }

  @Override
  public final void onFailure() {
    Log.e("3c.explorer", "Failed browsing content, using standard method");
  }

  @Override
  public final void onProgressUpdate(Object[] objs) {
    Void[] params = (Void[]) objs;
    publishListing();
  }

  @Override
  public final void doInBackground() {
    explorer explorer = this.explorer;
    final ArrayList<ExplorerFile> folders = explorer.folderList;
    final ArrayList<ExplorerFile> files = explorer.fileList;

    // When the current entry is a file, it is kept in pendingFolder and its parent is listed
    // instead.
    if (((FileItem) explorer.currentFolder).isFile()) {
      explorer.pendingFolder = explorer.currentFolder;
      explorer.currentFolder = explorer.currentFolder.getParent();
    }
    folders.clear();
    files.clear();
    // The parent, when there is one, is the up entry at index 0, and its extension field holds the
    // parent's path.
    ExplorerFile tmp = explorer.currentFolder.getParent();
    if (tmp != null) {
      folders.add(0, tmp);
      String parentPath = tmp.getPath();
      ((FileItem) tmp).extension = parentPath;
      explorer.hasParentEntry = true;
    }
    explorer.currentFolder.listFiles(new ListingCallback(1, this));
    // a newer listing task has taken over
    if (explorer.loadTask != self) {
      return;
    }
    // A size is cached only when FileEntry gives a non-null entry with a size of zero or more, so
    // a negative size keeps the old cachedSize.
    for (ExplorerFile file : folders) {
      FileEntry data = FileEntry.fromFile(file);
      if (data != null) {
        long size = data.size;
        if (size >= 0L) {
          ((FileItem) file).cachedSize = size;
        }
      }
    }
    explorer.resortLists();
  }

  @Override
  public final void onPostExecute() {
    explorer explorer = this.explorer;
    if (!explorer.isFinishing() && explorer.currentFolder != null) {
      // Clearing needsRefresh after the push means progress updates and the final callback add the
      // folder to history only once.
      if (needsRefresh) {
        explorer.pushHistory(explorer.currentFolder);
        needsRefresh = false;
      }
      explorer.finishLoading(path, false);
    }
  }

  @Override
  public final void publishListing() {
    explorer explorer = this.explorer;
    if (!explorer.isFinishing() && explorer.currentFolder != null) {
      if (needsRefresh) {
        explorer.pushHistory(explorer.currentFolder);
        needsRefresh = false;
      }
      explorer.finishLoading(path, true);
    }
  }
}
