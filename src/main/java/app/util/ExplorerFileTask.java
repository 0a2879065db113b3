/*
 * Runs one of several explorer operations, chosen by mode, in two phases: doInBackground does the
 * file or storage work and leaves its outcome in success, arg and result, and onPostExecute reads
 * those same fields to update the explorer activity. Each constructor fixes the mode and seeds the
 * fields. The path constructor gives mode 4, which runs the default branch, the boolean one gives
 * mode 1, the file one gives mode 2, and the edit-text one takes 0 or 3 from the caller. Modes 0
 * and 3 create a folder or a file named by a text field. Mode 2 finds a MIME type and picks how to
 * open a file, mode 1 swaps the grid adapter and scroll position, and the default branch checks
 * read access under a storage volume.
 */
package app.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import ccc71.explorer.R;

import java.io.Closeable;
import java.util.ArrayList;

import lib3c.app.explorer.explorer;
import lib3c.files.file_provider;
import lib3c.ui.widgets.lib3c_edit_text;

public final class ExplorerFileTask extends BackgroundTask {

    // Selects which operation this task runs.
    public final int mode;
    /**
     * Modes 0 to 3 cast this to explorer, so only the path constructor may pass a plain Activity;
     * the default branch uses it only as a Context and for the permission request.
     */
    public final Activity activity;
    /**
     * Outcome flag shared by both phases; in mode 1 it instead selects saving (true) or restoring
     * (false) the grid state, and in mode 2 it is passed on to the open calls.
     */
    public boolean success;
    /**
     * Per-mode slot: the path in the default branch, the text field in modes 0 and 3, the MIME
     * type produced in mode 2, and the grid state in mode 1.
     */
    public Object arg;
    /**
     * Per-mode slot: the created item in modes 0 and 3, the file to open in mode 2, the detail
     * adapter in mode 1, and the matching volume root in the default branch.
     */
    public Object result;

    /**
     * success starts true, so no permission request follows when the path lies under no volume or
     * is not local.
     */
    public ExplorerFileTask(String path, Activity activity) {
        super();
        this.mode = 4;
        this.arg = path;
        this.activity = activity;
        this.success = true;
    }

    /**
     * true saves the grid's current state for the folder; false restores one stored earlier.
     */
    public ExplorerFileTask(explorer explorer, boolean success) {
        super();
        this.mode = 1;
        this.activity = explorer;
        this.success = success;
    }

    /**
     * success starts false, so a missing current folder or null text ends as a failure.
     */
    public ExplorerFileTask(explorer explorer, lib3c_edit_text input, int mode) {
        super();
        this.mode = mode;
        this.activity = explorer;
        this.arg = input;
        this.success = false;
    }

    public ExplorerFileTask(explorer explorer, ExplorerFile file, boolean success) {
        super();
        this.mode = 2;
        this.activity = explorer;
        this.result = file;
        this.success = success;
    }

    @Override
    public final Object doInBackground(Object[] param) {
        // Every branch returns null; results travel to onPostExecute only through the fields.
        switch (this.mode) {
            case 0: {
                final lib3c_edit_text input = (lib3c_edit_text) this.arg;
                final explorer explorer1 = (explorer) this.activity;
                if (explorer1.currentFolder != null && input.getText() != null) {
                    final ExplorerFile file = PathUtils.getChild(explorer1.currentFolder.getPath(), input.getText().toString());
                    this.result = file;
                    // Success is judged by whether the item exists afterwards, not by a return
                    // value, and root access is held only around the create call.
                    final FileItem item = FileFactory.fromPath(file.getPath());
                    explorer.acquireRootAccess(item);
                    item.makeDirectory(false);
                    explorer.releaseRootAccess(item);
                    this.success = item.exists();
                    if (this.success) {
                        final ExplorerFile folder = PathUtils.getChild(explorer1.currentFolder.getPath(), input.getText().toString());
                        explorer.deleteFile(explorer1, folder);
                        new RefreshTask(explorer1, 0);
                    }
                }
                return null;
            }
            case 3: {
                final lib3c_edit_text input = (lib3c_edit_text) this.arg;
                final explorer explorer2 = (explorer) this.activity;
                if (explorer2.currentFolder != null && input.getText() != null) {
                    // Unlike mode 0, the child path is joined by hand; folder /sdcard and text
                    // a.txt give /sdcard/a.txt.
                    final ExplorerFile item = FileFactory.fromPath(explorer2.currentFolder.getPath() + "/" + input.getText().toString());
                    this.result = item;
                    explorer.acquireRootAccess(item);
                    item.createFile();
                    explorer.releaseRootAccess(item);
                    this.success = item.exists();
                    if (this.success) {
                        explorer.deleteFile(explorer2, (FileItem) this.result);
                        new RefreshTask(explorer2, 0);
                    }
                }
                return null;
            }
            case 2: {
                final ExplorerFile file = (ExplorerFile) this.result;
                // A null MIME type here makes onPostExecute hand the file to FileOpenTask instead.
                this.arg = file.getMimeType2();
                return null;
            }
            case 1: {
                final explorer explorer3 = (explorer) this.activity;
                final ExplorerViewState viewSettings = explorer3.viewSettings;
                final DetailCache stateStore = explorer3.stateStore;
                // Type 1 is the detail view; its adapter is built here and attached in
                // onPostExecute. The sort setting indexes DetailSortOrder.values(), so it must lie
                // within that range.
                if (viewSettings.type == 1) {
                    this.result = new DetailListAdapter(explorer3, explorer3.currentFolder.isLocal(), DetailSortOrder.values()[explorer3.viewSettings.sort]);
                }
                if (this.success) {
                    // The saved state is both kept in arg and stored under the current folder, so
                    // a later restore for that folder finds it; a lookup with nothing stored
                    // leaves arg null.
                    final Parcelable parcelable = explorer3.gridView.onSaveInstanceState();
                    this.arg = parcelable;
                    stateStore.store(explorer3.currentFolder, parcelable);
                }
                else {
                    this.arg = (Parcelable) stateStore.lookup(explorer3.currentFolder);
                }
                return null;
            }
            default: {
                // The legacy emulated-storage segment is rewritten to /emulated/0 so the real path
                // can match a volume root's real path.
                final FileItem item = FileFactory.fromPath(FileFactory.fromPath((String) this.arg).getRealPath().replace("/emulated/legacy", "/emulated/0"));
                final String[] roots = new AppDirs(this.activity.getApplicationContext()).getVolumePaths();
                // The first root whose real path is a prefix of the item's real path is kept in
                // result.
                for (final String root : roots) {
                    final String rootPath = FileFactory.fromPath(root).getRealPath();
                    if (item.getRealPath().startsWith(rootPath)) {
                        this.result = root;
                        break;
                    }
                }
                // With no matching root or no local java.io.File, nothing is checked and success
                // keeps its initial true.
                if (this.result == null) {
                    Log.w("3c.ui", "NOT Verifying read access to non-SD path " + item.getDisplayPath());
                }
                else if (item.toFile() == null) {
                    Log.w("3c.ui", "NOT Verifying read access to non-local path " + item.getDisplayPath());
                }
                else {
                    this.success = item.canRead();
                    final ExplorerFile[] files = item.listFiles(null);
                    final String[] names;
                    // A null listing counts as zero names, so success ends true only when at least
                    // one entry was listed.
                    if (files != null) {
                        final int length = files.length;
                        names = new String[length];
                        for (int j = 0; j < length; ++j) {
                            names[j] = files[j].getName();
                        }
                    }
                    else {
                        names = new String[0];
                    }
                    this.success = names.length != 0;
                }
                return null;
            }
        }
    }

    @Override
    public final void onPostExecute(final Object o) {
        final int mode = this.mode;
        final Activity activity = this.activity;
        // Modes 0 to 3 stop at once when the activity is finishing; the default branch does not
        // check.
        switch (mode) {
            case 0: {
                final explorer explorer1 = (explorer) activity;
                final boolean finishing = explorer1.isFinishing();
                if (finishing) {
                    break;
                }
                // Success re-shows the current folder; failure asks the user for access to the
                // current folder, if there is one.
                if (this.success) {
                    ToastUtil.show(explorer1, R.string.text_op_success);
                    explorer1.navigateTo(explorer1.currentFolder, false);
                }
                else {
                    ToastUtil.show(explorer1, R.string.text_op_failed);
                    final ExplorerFile currentFolder = explorer1.currentFolder;
                    if (currentFolder != null) {
                        AccessRequests.requestFolderAccess(explorer1, currentFolder.getPath());
                    }
                }
                // The tree is rebuilt in both outcomes: it gets a fresh root node, then navigates
                // back to the directory it showed, with currentDir cleared first.
                final FolderTreeFragment treeFragment = explorer1.treeFragment;
                if (treeFragment != null) {
                    treeFragment.rootNode = new FolderTreeNode(0, FileFactory.fromPath(""));
                    final ExplorerFile currentDir = treeFragment.currentDir;
                    treeFragment.currentDir = null;
                    treeFragment.navigateTo(currentDir, false);
                }
                break;
            }
            // Same handling as mode 0, except the folder tree is left alone.
            case 3: {
                final explorer explorer2 = (explorer) activity;
                final boolean finishing2 = explorer2.isFinishing();
                if (finishing2) {
                    break;
                }
                if (this.success) {
                    ToastUtil.show(explorer2, R.string.text_op_success);
                    explorer2.navigateTo(explorer2.currentFolder, false);
                    break;
                }
                ToastUtil.show(explorer2, R.string.text_op_failed);
                final ExplorerFile currentFolder2 = explorer2.currentFolder;
                if (currentFolder2 != null) {
                    AccessRequests.requestFolderAccess(explorer2, currentFolder2.getPath());
                }
                break;
            }
            case 2: {
                final boolean success3 = this.success;
                final ExplorerFile explorerFile = (ExplorerFile) this.result;
                final explorer explorer3 = (explorer) activity;
                final boolean finishing3 = explorer3.isFinishing();
                if (finishing3) {
                    break;
                }
                // No MIME type was found, so the view state is saved and FileOpenTask takes over.
                if (this.arg == null) {
                    explorer3.saveViewState();
                    new FileOpenTask(explorer3, explorerFile, success3).execute(new Void[0]);
                    break;
                }
                // A media-store URI is preferred, with the file's own URI as the fallback; a URI
                // with no scheme is copied first by CopyAndOpenTask.
                Uri uri = FileUtils.findMediaUri(explorer3, explorerFile);
                if (uri == null) {
                    uri = explorerFile.toUri();
                }
                if (uri.getScheme() == null) {
                    new CopyAndOpenTask(this, explorer3, explorer3.getString(R.string.text_copying)).execute(new Void[0]);
                    break;
                }
                final String mimeType = (String) this.arg;
                // Zip, tar and gzip types go to FallbackTask with this task, behind the loading
                // indicator.
                if (mimeType.contains("application/zip") || mimeType.contains("application/tar")
                        || mimeType.contains("application/x-tar") || mimeType.contains("application/gzip")) {
                    explorer3.showLoading();
                    new FallbackTask(2, this).execute(new Void[0]);
                    break;
                }
                // Local .db files open in the SQL editor rather than through openFile.
                if (explorerFile.getName().endsWith(".db") && explorerFile.isLocal()) {
                    SqlEditorLauncher.openDatabase(explorer3, explorerFile);
                    break;
                }
                // Schemes other than file and content need a provider URI; without one, only a
                // failure toast is shown.
                if (!uri.getScheme().equals("file") && !uri.getScheme().equals("content")) {
                    final Uri providerUri = file_provider.getRemoteUri(explorer3, explorerFile);
                    if (providerUri != null) {
                        explorer.openFile(explorer3, explorerFile, providerUri, mimeType, success3);
                        break;
                    }
                    ToastUtil.show(explorer3, R.string.text_op_failed);
                    break;
                }
                explorer.openFile(explorer3, explorerFile, uri, mimeType, success3);
                break;
            }
            case 1: {
                final explorer explorer4 = (explorer) activity;
                final boolean finishing4 = explorer4.isFinishing();
                if (finishing4) {
                    break;
                }
                // The old adapter is detached before it is closed, so the grid never holds a
                // closed adapter; a close error is only logged.
                final ListAdapter adapter = explorer4.gridView.getAdapter();
                explorer4.gridView.setAdapter(null);
                if (adapter instanceof Closeable) {
                    try {
                        ((Closeable) adapter).close();
                    }
                    catch (Throwable t) {
                        Log.e("3c.explorer", "Failed to finalize details adapter", t);
                    }
                }
                final int viewType = explorer4.viewSettings.type;
                if (viewType == 1) {
                    final boolean largeScreen = DisplaySettings.isLargeScreen(explorer4);
                    final GridView gridView = explorer4.gridView;
                    if (largeScreen) {
                        // On large screens, landscape gets two detail columns.
                        gridView.setNumColumns(explorer4.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
                    }
                    else {
                        gridView.setNumColumns(1);
                    }
                    // The detail adapter comes from doInBackground, so this branch relies on
                    // viewSettings.type having been 1 there as well.
                    explorer4.gridView.setAdapter((DetailListAdapter) this.result);
                }
                else {
                    final GridView gridView = explorer4.gridView;
                    if (viewType == 2) {
                        // -1 is GridView.AUTO_FIT, so the column count follows the column width
                        // set next.
                        gridView.setNumColumns(-1);
                        // The icon size is in dp, so it scales with density. For example, 48 dp
                        // at density 2.0 gives 96 px, and the column is 100 px wide.
                        final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DisplaySettings.getIconSize(explorer4.getApplicationContext()),
                                explorer4.getResources().getDisplayMetrics());
                        explorer4.gridView.setColumnWidth(width + 4);
                        explorer4.gridView.setAdapter(new FileListAdapter(explorer4, DisplaySettings.getIconSize(explorer4.getApplicationContext())));
                    }
                    else {
                        // The preference gives the column count, default 2, doubled in landscape
                        // on a large screen; a setting of 3 gives 6 there.
                        gridView.setNumColumns(Integer.parseInt(Prefs.getReader()
                                .getString(explorer4.getString(R.string.PREFSKEY_EXPLORER_COLUMNS), "2"))
                                * (explorer4.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                && DisplaySettings.isLargeScreen(explorer4) ? 2 : 1));
                        explorer4.gridView.setAdapter(new ExplorerListAdapter(explorer4));
                    }
                }
                // A stored state restores the exact scroll position. Otherwise, unless sort is 2,
                // a previous history entry whose parent is the current folder becomes the item to
                // scroll to, so stepping back up lands on the folder just left.
                final Parcelable state = (Parcelable) this.arg;
                if (state != null) {
                    explorer4.gridView.onRestoreInstanceState(state);
                }
                else if (explorer4.viewSettings.sort != 2) {
                    final int historyIndex = explorer4.historyIndex;
                    if (historyIndex > 0) {
                        final ExplorerFile previous = (ExplorerFile) explorer4.historyStack.get(historyIndex - 1);
                        if (previous != null && previous.getParent() != null && previous.getParent().isSame(explorer4.currentFolder)) {
                            explorer4.visibleFolders.indexOf(previous);
                            explorer4.pendingFolder = previous;
                        }
                    }
                }
                // Folders come before files in the grid, so a file's position is its index among
                // files plus the folder count; 4 folders and file index 2 give position 6.
                final ExplorerFile pendingFolder = explorer4.pendingFolder;
                if (pendingFolder != null) {
                    final boolean isFile = ((FileItem) pendingFolder).isFile();
                    final ArrayList visibleFolders = explorer4.visibleFolders;
                    final int position;
                    if (isFile) {
                        final int size = visibleFolders.size();
                        position = explorer4.visibleFiles.indexOf(explorer4.pendingFolder) + size;
                    }
                    else {
                        position = visibleFolders.indexOf(explorer4.pendingFolder);
                    }
                    final AbsListView listView = explorer4.gridView;
                    // Past position 5, the scroll stops two rows above the target;
                    // ScrollToPositionRunnable is queued to run 500 ms later with the same
                    // position.
                    if (position > 5) {
                        listView.smoothScrollToPositionFromTop(position - 2, 0, 100);
                    }
                    else {
                        listView.smoothScrollToPosition(position);
                    }
                    final Handler handler = new Handler();
                    handler.postDelayed(new ScrollToPositionRunnable(listView, position, handler), 500L);
                    // Cleared so the next rebuild does not scroll again.
                    explorer4.pendingFolder = null;
                }
                break;
            }
            default: {
                // The storage root could not be listed: ask for storage permissions.
                if (this.success) {
                    break;
                }
                final String[] permissions = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
                AccessRequests.requestPermissions(activity, permissions, R.string.permission_read_external, 10001);
                break;
            }
        }
    }
}
