/*
 * Runs a file browser screen that lists one folder at a time in a grid, with tabs, a back/forward
 * history per tab, multi-selection and a copy/cut clipboard kept in lists on the activity.
 * Navigation goes through navigateTo, which handles each target by its path. Paths starting
 * "/search:" are re-split from the last raw listing and "/home:" pages are drawn in place.
 * Root-only folders go to BrowseTask, network folders may go to WifiEnableTask first, and all
 * others go to loadListing and LoadTask. Each route ends in finishLoading, which points
 * visibleFiles and visibleFolders at fileList and folderList and starts ExplorerFileTask to fill
 * the grid. The shared state (currentFolder, historyStack with historyIndex, selectedItems,
 * hasParentEntry and loadCounter) is changed by these methods and by the menu handlers, so calls
 * that change the folder should go through navigateTo and end in finishLoading.
 */
package lib3c.app.explorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ccc71.explorer.R;

import app.util.ActionListener;
import app.util.AlertBuilder;
import app.util.AndroidVersion;
import app.util.AppConfig;
import app.util.SafDocumentFile;
import app.util.ArchiveOpenTask;
import app.util.ArchiveWriter;
import app.util.SearchViewFactory;
import app.util.BackgroundTask;
import app.util.BaseActivity;
import app.util.ExplorerDatabase;
import app.util.DisplaySettings;
import app.util.BrowseTask;
import app.util.DelayedAction;
import app.util.CloseableAdapter;
import app.util.SearchQueryListener;
import app.util.CopyTask;
import app.util.DatabaseHelper;
import app.util.DeleteRequest;
import app.util.DetailCache;
import app.util.ConfirmDialog;
import androidx.core.internal.view.SupportMenu;
import app.util.ExplorerClickListener;
import app.util.ExplorerConfirmListener;
import app.util.ExplorerFile;
import app.util.ExplorerFileTask;
import app.util.TabChangeListener;
import app.util.ExplorerLongClickListener;
import app.util.ExplorerRefreshCallback;
import app.util.ExplorerViewState;
import app.util.FallbackTask;
import app.util.FavoriteDeleteTask;
import app.util.FavoriteDialog;
import app.util.FileFactory;
import app.util.FileInfoTask;
import app.util.FileItem;
import app.util.FolderTreeFragment;
import app.util.FileOpenTask;
import androidx.fragment.app.FragmentFactory;
import app.util.GoogleDriveFile;
import app.util.HomeEditTask;
import app.util.LoadTask;
import app.util.ArchiveEntryFile;
import androidx.core.view.MenuCompat;
import app.util.NetworkDialog;
import app.util.OpenCallback;
import app.util.SendHelper;
import app.util.PackageNames;
import app.util.PasteClickListener;
import app.util.PathOpenDialog;
import app.util.PermissionDialogTask;
import app.util.PermissionUtils;
import app.util.Prefs;
import app.util.PrefsEditor;
import app.util.PreviewLoader;
import app.util.FileDetails;
import app.util.ProgressListener;
import app.util.RefreshTask;
import app.util.RenameListener;
import app.util.ReopenTreeAction;
import app.util.RestoreTabsTask;
import app.util.SdLinkDatabase;
import app.util.SearchTask;
import app.util.SelectByDialog;
import app.util.SortComparator;
import app.util.DropboxFile;
import app.util.SqlEditorLauncher;
import app.util.StorageAccessTask;
import app.util.AppDirs;
import app.util.SuggestionAdapter;
import app.util.SearchSuggestionListener;
import app.util.ToolbarClickListener;
import app.util.TreeSeparatorTouch;
import app.util.WifiEnableTask;
import app.util.ZipClickListener;

import java.io.Closeable;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import lib3c.files.data.FileEntry;
import lib3c.lib3c_root;
import lib3c.ui.browse.activities.lib3c_google_drive_access;
import lib3c.ui.browse.widgets.lib3c_browse_detailed;
import lib3c.ui.browse.widgets.lib3c_browse_item;
import lib3c.ui.widgets.lib3c_edit_text;
import lib3c.ui.widgets.lib3c_search_view;

@SuppressWarnings({"StringConcatenationMissingWhitespace", "NonAtomicOperationOnVolatileField", "AppCompatCustomView", "IfCanBeSwitch", "unchecked"})
public final class explorer extends BaseActivity implements AdapterView.OnItemClickListener, SearchSuggestionListener, SearchQueryListener, TabChangeListener {

    public static final int DEFAULT_STATE = 0;
    // Tab bar that marks the current folder on every navigation; onPause saves its getAllTabs()
    // string, and onCreate splits that string on '|' to restore the tabs.
    public explorer_strip tabStrip;
    // After finishLoading this refers to the same list object as fileList, not a copy, so
    // selectAll and item clicks see whatever the last split put in fileList.
    public ArrayList<ExplorerFile> visibleFiles = new ArrayList<>();// files currently visible
    // After finishLoading this refers to the same list object as folderList; onItemClick treats
    // index 0 as the ".." row while hasParentEntry is set.
    public ArrayList<ExplorerFile> visibleFolders = new ArrayList<>();// folders currently visible
    // Filled by splitListing through addFile, so only files that pass mimeFilter end up here;
    // resortLists sorts it in place.
    public final ArrayList<ExplorerFile> fileList = new ArrayList<>();// current list of files
    // When hasParentEntry is true, element 0 is the ".." entry and resortLists keeps it there;
    // folders are never checked against mimeFilter.
    public final ArrayList<ExplorerFile> folderList = new ArrayList<>();// current list of folders

    // Generation number for loads: navigateTo adds one and loadListing adds one more before
    // handing the value to LoadTask, so each new load carries a higher number than any load
    // started before it.
    public volatile int loadCounter = 0;

    // When true, a tap on an item toggles its selection instead of opening it, and
    // onCreateContextMenu adds to the selection instead of replacing it.
    public boolean multiSelect = false;
    public boolean showHidden;
    // Set when the activity is started to pick a file or a ringtone; a tap on a file then returns
    // it through PathOpenDialog or CopyTask, and onDestroy reports RESULT_CANCELED if this is
    // still set.
    public boolean pickMode = false;
    public boolean ringtoneMode = false;
    public String mimeFilter = null;
    public String startPath = null;

    // Raw listing of the current folder, with folders and files mixed; splitListing sorts it into
    // folderList and fileList, and switchTab saves it per tab so search results can be shown again
    // without searching.
    public ArrayList<ExplorerFile> currentFiles;
    public SwipeRefreshLayout swipeRefresh;
    public GridView gridView;
    // Folder being shown. A value of null makes navigateTo and onResume start FallbackTask instead
    // of loading anything.
    public ExplorerFile currentFolder; // current folder

    // Visited folders of the current tab; historyIndex points at the entry on screen, and entries
    // after it are the forward history that pushHistory drops.
    public ArrayList<ExplorerFile> historyStack = new ArrayList<>();
    // The next four maps are keyed by tab id and hold the list objects themselves, so switchTab
    // must replace the activity's fields with new lists and never clear the saved ones.
    public final HashMap<Integer, ArrayList<ExplorerFile>> savedHistories = new HashMap<>(); // saved history stacks per tab
    public final HashMap<Integer, Integer> savedIndexes = new HashMap<>(); // saved history indexes per tab
    public final HashMap<Integer, ArrayList<ExplorerFile>> savedFileLists = new HashMap<>(); // saved file lists per tab
    public final HashMap<Integer, ArrayList<ExplorerFile>> savedSelections = new HashMap<>(); // saved selections per tab
    // Items the next context-menu action will work on; onContextItemSelected copies it and empties
    // it before running the action.
    public ArrayList<ExplorerFile> selectedItems = new ArrayList<>(); // currently selected items
    // Items marked by the copy action. The copy and cut actions each clear the other list, so at
    // most one of copiedItems and cutItems is filled at a time.
    public final ArrayList<ExplorerFile> copiedItems = new ArrayList<>(); // list of currently copied items
    // Items marked by the cut action; it is filled and emptied under the same rules as
    // copiedItems.
    public final ArrayList<ExplorerFile> cutItems = new ArrayList<>(); // list of currently cut items
    // Position in historyStack of the folder on screen; updateNavButtons enables back only when it
    // is above 0 and forward only when it is below the last index.
    public int historyIndex;

    // Path prefixes matched with startsWith or isInside by deleteFile, requiresRootCopy and the
    // item context menu; while the array is empty nothing matches.
    public String[] protectedPaths = {};
    // Files that deleteFile removed from inside a protected path.
    public ArrayList<ExplorerFile> pendingFiles = new ArrayList<>();
    // True while folderList starts with a ".." entry for the parent folder; showLoading and the
    // search and home routes set it to false.
    public boolean hasParentEntry;
    public final ArrayList<ExplorerFile> tempFiles = new ArrayList<>();
    // Display settings for the current folder. The menu handlers use type 0 for list, 1 for
    // details and 2 for previews; sort 0 for name, 1 for date and 2 for size; ordering 0 for
    // ascending and 1 for descending. navigateTo and finishLoading load a per-folder copy from
    // ExplorerDatabase.
    public ExplorerViewState viewSettings = new ExplorerViewState();
    // Folder tree panel. It is null while the tree is hidden, and showTree and hideTree check it
    // before acting.
    public FolderTreeFragment treeFragment;

    // Search box inside the filter menu item; onCreateOptionsMenu releases the old one and creates
    // a new one each time the menu is built for an ordinary folder.
    public lib3c_search_view searchView;
    // Holds the most recent BrowseTask started by navigateTo for a folder that needs root.
    public BrowseTask loadTask;
    // Menu item that hosts searchView; onQueryTextSubmit collapses it after a search is started.
    public MenuItem filterMenuItem;

    // Keeps the grid's saved instance state (its scroll position) for each folder, written by
    // saveViewState before the screen changes folder or opens something.
    public final DetailCache stateStore = new DetailCache();

    public ExplorerFile pendingFolder = null;

    /**
     * Releases root access to the file's path.
     */
    public static void releaseRootAccess(ExplorerFile file) {
        // SafDocumentFile entries are skipped even when they report requiresRoot, so root access
        // is only changed for plain paths.
        if (file.requiresRoot() && !(file instanceof SafDocumentFile)) {
            lib3c_root.setAccess(file.getPath(), false);
        }
    }

    // Grants root access to the file's path. It returns false both when access could not be
    // granted and when no change was tried, that is for files that need no root and for
    // SafDocumentFile entries.
    public static boolean acquireRootAccess(ExplorerFile file) {
        if (file.requiresRoot() && !(file instanceof SafDocumentFile)) {
            return lib3c_root.setAccess(file.getPath(), true);
        }
        return false;
    }

    // Asks another app to show the item with an ACTION_VIEW intent. If no app can take the intent,
    // or the launch throws anything else, the scroll position is saved and FileOpenTask takes over
    // with the same isFolder flag.
    public static void openFile(explorer from, ExplorerFile file, Uri uri, String mime, boolean isFolder) {
        Intent target = new Intent();
        target.setAction(Intent.ACTION_VIEW);
        target.setDataAndType(uri, mime);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try {
            if (isFolder) {
                // startActivityForResult only takes request codes in the lower 16 bits, so the
                // hash is masked; for example a hash of 0x12345678 gives request code 0x5678.
                from.startActivityForResult(target, file.hashCode() & 0xFFFF);
            } else {
                from.startActivity(target);
            }
        } catch (Throwable e) {
            from.saveViewState();
            (new FileOpenTask(from, file, isFolder)).execute();
        }
    }

    // Removes everything cached about a deleted item: cache entries for the item and all its
    // parents, entries for every path inside a deleted folder, and the cached detail file or
    // files. Items under a protected path are then recorded in pendingFiles.
    public static void deleteFile(explorer from, ExplorerFile file) {
        if (file != null) {
            // Parents are dropped as well as the item, because a cached entry for a parent folder
            // still describes the folder before the item was deleted.
            for (ExplorerFile entry = file; entry != null; entry = entry.getParent()) {
                FileEntry.cache.discard(entry);
            }

            if (file.isFolder()) {
                // The cache's key set is walked while holding its lock, and the matches are
                // gathered in a separate list before removal, because discarding during the walk
                // would change the set being walked.
                synchronized (FileEntry.cache) {
                    ArrayList<ExplorerFile> remove = new ArrayList<>();
                    for (ExplorerFile entry : (Set<ExplorerFile>) FileEntry.cache.keySet()) {
                        if (file.contains(entry)) {
                            remove.add(entry);
                        }
                    }

                    for (ExplorerFile delete : remove) {
                        FileEntry.cache.discard(delete);
                    }
                }
            }
        }

        ExplorerFile cache = FileDetails.cacheFileFor(file);
        if (file.isFolder()) {
            // A folder's cached details can be spread over several files named after the cache
            // path with a '$' suffix, so a '$*' wildcard removes them all at once.
            lib3c_root.delete(cache.getPath() + "$*", false);
        } else {
            cache.delete();
        }
        if (file.isInside(from.protectedPaths)) {
            from.pendingFiles.add(file);
        }
    }

    // Copies the item to <base dir>/cache/<name> through ArchiveWriter with a 1 MiB buffer and
    // then checks the copy. The copy is a failure when it does not exist, or when it is a file
    // shorter than the source and the source is not under /sys. For example, a 10 kB source that
    // yields a 4 kB copy fails unless its path starts with "/sys". Otherwise the copy is chmodded
    // to 777. On any failure the copy is deleted and null is returned.
    public static FileItem copyToCache(Context context, ExplorerFile file, ProgressListener listener) {
        FileItem target = FileFactory.fromPath(Prefs.getBaseDir(context) + "/cache/" + file.getName());
        target.getParent().makeDirectory(true);
        if (ArchiveWriter.copy(context, file, target, listener, new byte[1048576])) {
            boolean ok = true;
            if (!target.exists()) {
                Log.w("3c.explorer", "Failed to copy " + file.getRealPath());
                ok = false;
            } else if (!target.isFolder() && target.length() < file.length()) {
                // Files under /sys are exempt from the size check, so a shorter copy is kept as it
                // is, and the chmod in the last branch is not run for it.
                if (!file.getRealPath().startsWith("/sys")) {
                    Log.w("3c.explorer", "Failed to copy (different sizes) " + file.getRealPath() + ": " + target.length() + " vs " + file.length());
                    ok = false;
                }
            } else {
                // The copy is made readable and writable by everyone, and a failed chmod counts as
                // a failed copy.
                ok = lib3c_root.chmod(false, false, "777", target.getAbsolutePath());
            }

            if (!ok) {
                target.delete();
                return null;
            }
            return target;
        }
        return null;
    }

    // Selects every visible folder and file except the ".." row and paints the on-screen rows as
    // selected. This is gated by the same multi-select permission as the sort menu, and without
    // that permission nothing changes.
    public final void selectAll() {
        if (PermissionUtils.hasPermission(this, AppConfig.getInstance().getFileMultiSelectID())) {
            selectedItems.clear();
            selectedItems.addAll(visibleFolders);
            selectedItems.addAll(visibleFiles);

            if (selectedItems.size() > 0) {
                ExplorerFile parent = selectedItems.get(0);
                // Drops the first entry when it is the ".." row, that is when its path is no
                // longer than the current folder's or it is the current folder's parent.
                if ((parent == null) || (parent.getPath().length() <= currentFolder.getPath().length()) || ((currentFolder.getParent() != null) && (currentFolder.getParent().isSame(parent))))
                    selectedItems.remove(parent);
            }

            // Only rows that exist as child views are repainted here; each row gets the same ".."
            // test as the selection list above, comparing path lengths and the parent folder.
            if (gridView != null) {
                ExplorerFile parent = null;
                if (currentFolder != null)
                    parent = currentFolder.getParent();
                for (int i = 0, len = gridView.getChildCount(); i < len; i++) {
                    View item = gridView.getChildAt(i);
                    ExplorerFile file = (ExplorerFile) item.getTag();
                    if ((file != null) && (file.getPath() != null) && (currentFolder != null) && (parent != null) && (file.getPath().length() > currentFolder.getPath().length()) && (!parent.isSame(file)))
                        item.setBackground(AndroidVersion.getSelectedShadow());
                }
            }
            setMultiSelect(true);
        }
    }

    // A file that needs a root copy is first copied through CopyTask (mode 1) before it can be
    // shared; every other file is shared directly by its URI.
    public final void sendFile(ExplorerFile file) {
        if (requiresRootCopy(file)) {
            (new CopyTask(this, this, getString(R.string.text_copying), file, 1)).execute();
        } else {
            SendHelper.sendUri(this, file.toUri(), null);
        }
    }

    // Shows a dialog asking for the zip name, with a suggested name filled in; ZipClickListener
    // gets the items as FileItems and the send flag when OK is pressed.
    public final void showZipDialog(ArrayList<ExplorerFile> items, boolean send) {
        // Ask for the zip file name
        ArrayList<FileItem> files = new ArrayList<>();
        for (int i = 0, len = items.size(); i < len; i++) {
            ExplorerFile item = items.get(i);
            files.add(item.asFileItem());
        }

        View view = getLayoutInflater().inflate(R.layout.at_explorer_zip_name, null, false);

        // Suggested name: "new_zip" for an empty list, the item's own name for a single item, and
        // otherwise the name of the first item's parent folder, so a.txt and b.txt in /sdcard/docs
        // suggest "docs".
        String name = "new_zip";
        if (files.size() > 0) {
            if (files.size() == 1) name = files.get(0).getName();
            else name = files.get(0).getParent().getName();
        }

        EditText nameEdit = view.findViewById(R.id.search_text);
        if (name != null) {
            nameEdit.setText(name);
        }

        AlertBuilder dialog = new AlertBuilder(this);
        dialog.setTitle(R.string.text_zip_name);
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setPositiveButton(android.R.string.ok, new ZipClickListener(this, nameEdit, files, send));
        dialog.show(true, null);
    }

    /**
     * Switch to another tab
     *
     * @param c     the folder of the new tab
     * @param oldId the previous tab id, so we can save the history stack
     * @param id    the new tab id, so we can restore the history stack
     */
    @Override
    public final void switchTab(ExplorerFile c, int oldId, int id) {
        // Save old tab history and state
        savedHistories.put(oldId, historyStack);
        // The saved history, index, listing and selection are the lists in use right now; the
        // branches below give the fields new lists, so the saved ones are left unchanged.
        savedIndexes.put(oldId, historyIndex);
        savedFileLists.put(oldId, currentFiles);
        savedSelections.put(oldId, selectedItems);

        // Restore new values if present
        ArrayList<ExplorerFile> hist = savedHistories.get(id);
        // A tab seen before gets its own history, listing and selection back, and multi-select is
        // turned back on if that tab still had items selected.
        if (hist != null) {
            historyStack = hist;
            Integer idx = savedIndexes.get(id);
            historyIndex = idx != null ? idx : 0;
            currentFiles = savedFileLists.get(id);
            selectedItems = savedSelections.get(id);
            if (selectedItems == null) selectedItems = new ArrayList<>();
            multiSelect = selectedItems.size() != 0;
        } else {
            historyStack = new ArrayList<>();
            if (c != null) historyStack.add(c);
            selectedItems = new ArrayList<>();
            multiSelect = false;
            historyIndex = 0;
            currentFiles = null;
        }

        setMultiSelect(multiSelect);
        // With no target folder the view stays where it is; a new history then gets the current
        // folder as its first entry.
        if (c != null) {
            invalidateOptionsMenu();
            // Search results are shown again by splitting the saved listing instead of searching
            // again, and they get no ".." row.
            if (c.getPath().startsWith("/search:")) {
                showLoading();
                splitListing();
                currentFolder = c;
                tabStrip.setCurrentTab(c);
                hasParentEntry = false;
                finishLoading(null, false);
            } else if (c.getPath().startsWith("/home:")) {
                showLoading();
                currentFolder = c;
                tabStrip.setCurrentTab(c);
                hasParentEntry = false;
                finishLoading(null, false);
            } else {
                // History is pushed only when the restored stack is empty; a new tab already has c
                // in its stack, so the folder is not added twice.
                navigateTo(c, historyStack.size() == 0);
            }
        } else {
            // Add current folder to history
            if (hist == null) {
                historyStack.add(currentFolder);
                refreshItemBackgrounds();
            }
        }
        updateNavButtons();
    }

    // Adds the folder tree panel if it is not there and sets its width to a quarter of the screen
    // on large screens or in landscape, and to half otherwise. On a 1080 px wide portrait phone
    // that is 540 px. The choice to show the tree is saved in the "explorerTree" preference.
    public final void showTree() {
        if (treeFragment == null) {
            FragmentFactory creator = getSupportFragmentManager().getFragmentFactory();
            treeFragment = (FolderTreeFragment) creator.instantiate(getClassLoader(), FolderTreeFragment.class.getName());
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.explorer_tree, treeFragment, null);
            // commitAllowingStateLoss runs the transaction later, so the fragment's view usually
            // does not exist yet; the check below wires the list now only if it already does.
            transaction.commitAllowingStateLoss();
            int width;
            if (DisplaySettings.isLargeScreen(this) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                width = getResources().getDisplayMetrics().widthPixels / 4;
            else width = getResources().getDisplayMetrics().widthPixels / 2;
            View view = this.findViewById(R.id.explorer_tree);
            if (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
            }
            findViewById(R.id.tree_separator).setVisibility(View.VISIBLE);
            // The tree reports back through an ActionListener, and it uses the same separator
            // touch listener as the grid so it can be resized.
            treeFragment.host = new ActionListener(this, 4);
            treeFragment.touchListener = this.treeTouchListener;
            if (treeFragment.getView() != null) {
                treeFragment.ensureList();
                treeFragment.listView.setOnTouchListener(treeFragment.touchListener);
            }
            (new Handler()).postDelayed(new ReopenTreeAction(17, this), 100L);
            Prefs.putBoolean("explorerTree", true);
        }
    }

    // Steps back one entry in the current tab's history without changing the stack, so forward
    // stays possible. It returns false at the first entry, which lets onBackPressed ask whether to
    // exit.
    public final boolean goBackInHistory() {
        if (historyIndex > 0) {
            ExplorerFile previous = historyStack.get(--historyIndex);
            // A search entry is shown again from the saved listing instead of being reloaded, the
            // same way switchTab handles it.
            if ((previous != null) && (previous.getPath() != null) && (previous.getPath().startsWith("/search:"))) {
                showLoading();
                splitListing();
                currentFolder = previous;
                tabStrip.setCurrentTab(previous);
                hasParentEntry = false;
                updateNavButtons();
                finishLoading(null, false);
            } else {
                navigateTo(previous, false);
            }
            return true;
        }
        return false;
    }

    // Rebuilds folderList and fileList from currentFiles. Folders are all kept and files pass
    // through the mime filter. With no listing the old lists are left as they are. Each entry is
    // cast to FileItem, so currentFiles must hold only FileItem objects.
    public final void splitListing() {
        if (currentFiles != null) {
            folderList.clear();
            fileList.clear();

            int i, len;
            for (i = 0, len = currentFiles.size(); i < len; i++) {
                FileItem fileItem = (FileItem) currentFiles.get(i);
                if (fileItem.isFolder()) {
                    folderList.add(fileItem);
                } else {
                    addFile(fileItem);
                }
            }
        }
    }

    // Records the grid's scroll state for the current folder in stateStore. It does nothing while
    // there is no adapter, since the grid then has no rows to remember, and failures are only
    // logged.
    public final void saveViewState() {
        if ((gridView != null) && (currentFolder != null)) {
            ListAdapter adapter = gridView.getAdapter();

            if (adapter != null) {
                try {
                    stateStore.store(currentFolder, gridView.onSaveInstanceState());
                } catch (Exception e) {
                    Log.e("3c.explorer", "Failed to save state list", e);
                }
            }
        }
    }

    // Maps the sort setting to a SortComparator mode: sort 0 (name) passes 0, sort 2 (size) passes
    // 1, and sort 1 (date) or any other value passes 2.
    public final void sortList(ArrayList<ExplorerFile> list) {
        int sort = viewSettings.sort;
        if (sort == 0) {
            Collections.sort(list, new SortComparator(this, 0));
        } else if (sort == 2) {
            Collections.sort(list, new SortComparator(this, 1));
        } else {
            Collections.sort(list, new SortComparator(this, 2));
        }
    }

    // Sorts both lists with the current settings while keeping the ".." entry first: it is taken
    // out before the folders are sorted and put back at index 0 afterwards.
    public final void resortLists() {
        ExplorerFile up = null;
        if (hasParentEntry) {
            up = folderList.remove(0);
        }
        sortList(folderList);

        if (up != null) {
            folderList.add(0, up);
        }

        sortList(fileList);
    }

    // Adds a folder to the current tab's history and makes it current. Forward entries are dropped
    // first, so with stack [A, B, C] at index 0, pushing D gives [A, D] at index 1. Pushing a
    // search page first removes any older search pages, so the stack never holds more than one.
    public final void pushHistory(ExplorerFile folder) {
        if (historyIndex < historyStack.size() - 1) {
            while (historyStack.size() > historyIndex + 1) {
                historyStack.remove(historyIndex + 1);
            }
        }
        if (folder.getPath().startsWith("/search:")) {
            for (int i = 0; i < historyStack.size(); i++) {
                ExplorerFile f = historyStack.get(i);
                if (f.getPath().startsWith("/search:")) {
                    // The index is stepped back after each removal so the element that moved into
                    // slot i is checked too.
                    historyStack.remove(i);
                    i--;
                }
            }
        }
        historyStack.add(folder);
        historyIndex = historyStack.size() - 1;
        updateNavButtons();
    }

    // Enables back only when there is an entry before historyIndex and forward only when there is
    // one after it.
    public final void updateNavButtons() {
        View next = findViewById(R.id.button_next);
        if (next != null) next.setEnabled(historyIndex < (historyStack.size() - 1));
        View prev = findViewById(R.id.button_previous);
        if (prev != null) prev.setEnabled(historyIndex > 0);
    }

    // Updates the multi-select button's icon and label. The icon depends on the mode, whether
    // action icons are used and the theme. The label shows the selection count followed by an
    // ellipsis, such as "3…", or a fixed on/off text. In landscape the icon is drawn to the left
    // of the text, otherwise above it.
    public final void updateMultiButton() {
        Button multi = findViewById(R.id.button_multi);
        if (multi != null) {
            int iconId;
            if (multiSelect) {
                if (!Prefs.useActionIcons()) {
                    iconId = R.drawable.multi_on;
                } else if (Prefs.isLightTheme()) {
                    iconId = R.drawable.content_select_all_light;
                } else {
                    iconId = R.drawable.content_select_all;
                }

                if (selectedItems.size() > 0) {
                    multi.setText(selectedItems.size() + "\u2026");
                } else {
                    multi.setText(R.string.button_multi_on);
                }
            } else {
                if (!Prefs.useActionIcons()) {
                    iconId = R.drawable.multi_off;
                } else if (Prefs.isLightTheme()) {
                    iconId = R.drawable.content_select_single_light;
                } else {
                    iconId = R.drawable.content_select_single;
                }

                multi.setText(R.string.button_multi_off);
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                multi.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            } else {
                multi.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
            }
        }
    }

    // Use this rather than setting multiSelect directly, so the button always matches the mode.
    public final void setMultiSelect(boolean value) {
        multiSelect = value;
        updateMultiButton();
    }

    // Empties the selection, removes the highlight from the visible rows and leaves multi-select
    // mode.
    public final void clearSelection() {
        selectedItems.clear();
        refreshItemBackgrounds();
        setMultiSelect(false);
    }

    /** Shows the file selected in the list, e.g. a zip just made. */
    public final void selectFile(ExplorerFile file) {
        // The contains check keeps each file in the list at most once, so calling this twice does
        // not raise the count shown on the button.
        if (!selectedItems.contains(file)) selectedItems.add(file);
        setMultiSelect(true);
    }

    public final void setLoading(boolean loading) {
        swipeRefresh.setRefreshing(loading);
    }

    // Saves viewSettings for the current folder's key into the "view_config" table and the
    // in-memory map, then redraws the grid with the new settings. The map is loaded from the
    // database first if it is empty, so containsKey can tell whether a row already exists. A known
    // key is updated directly; otherwise an insert is tried, and an update is done only if the
    // insert returns -1.
    public final void storeViewConfig() {
        if (currentFolder != null) {
            ExplorerDatabase db = new ExplorerDatabase(this);
            String key = currentFolder.getKey();
            ExplorerViewState viewState = viewSettings;
            TreeMap<String, ExplorerViewState> store = (TreeMap<String, ExplorerViewState>) db.entries;
            if (store.isEmpty()) {
                db.loadViewConfigs();
            }
            ContentValues values = new ContentValues();
            values.put("path", key);
            values.put("type", viewState.type);
            values.put("ordering", viewState.ordering);
            values.put("sort", viewState.sort);
            try {
                if (store.containsKey(key) || db.getDatabase().insert("view_config", null, values) == -1) {
                    db.getDatabase().update("view_config", values, "path = ?", new String[]{key});
                }
            } catch (Exception e) {
                Log.w("3c.db", "Failed to store view type", e);
            }
            store.put(key, viewState);
            db.close();
        }
        // Every branch ends in finishLoading. The home page also calls showLoading first, which
        // detaches and closes the grid adapter before PreviewLoader rebuilds it.
        String curPath = currentFolder != null ? currentFolder.getPath() : null;
        if ((curPath != null) && (curPath.startsWith("/search:"))) {
            refreshItemBackgrounds();
            finishLoading(null, false);
        } else if ((curPath != null) && (curPath.startsWith("/home:"))) {
            showLoading();
            finishLoading(null, false);
        } else {
            refreshItemBackgrounds();
            finishLoading(null, false);
        }
    }

    // Tapping a suggestion only puts its text in the search box; onSuggestionSelect below also
    // submits it.
    @Override
    public final boolean onSuggestionClick(int position) {
        SuggestionAdapter adapter = (SuggestionAdapter) searchView.getSuggestionsAdapter();
        searchView.setQuery(adapter.getSuggestion(position), false);
        return true;
    }

    // Lower-cases the query and adds it once to the "explorer" search history. It then reloads the
    // suggestions, closes the search box, moves focus back to the grid and starts a SearchTask. An
    // empty query does nothing but is still reported as handled.
    @Override
    public final boolean onQueryTextSubmit(String query) {
        if (query.length() != 0) {
            query = query.toLowerCase(Locale.getDefault());

            boolean found = false;
            DatabaseHelper history = new SdLinkDatabase(getApplicationContext());
            try {
                // The history is checked first, and the insert is skipped when the same string is
                // already stored, so each query is kept only once.
                Cursor cursor = history.getDatabase().query("search_history", new String[]{"_id", "search_string"}, "group_id = 'explorer' and search_string = ?", new String[]{query}, null, null, null);
                if (cursor != null) {
                    found = cursor.getCount() != 0;
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e("3c.ui.utils", "Can't check history for group explorer / " + query, e);
            }

            if (!found) {
                ContentValues values = new ContentValues();
                values.put("group_id", "explorer");
                values.put("search_string", query);
                try {
                    history.getDatabase().insert("search_history", null, values);
                } catch (Exception e) {
                    Log.w("3c.ui.utils", "Failed to store search string explorer / " + query, e);
                }
            }
            history.close();
            // The suggestions cursor is swapped after the insert so a new query shows up at once
            // the next time the box opens.
            searchView.getSuggestionsAdapter().changeCursor(searchView.history.querySuggestions("explorer"));
            filterMenuItem.collapseActionView();
            searchView.onActionViewCollapsed();
            searchView.setIconified(true);
            searchView.clearFocus();
            gridView.requestFocus();
            new SearchTask(this, this, this.getString(R.string.text_searching), query).execute();
        }
        return true;
    }

    @Override
    public final boolean onSuggestionSelect(int position) {
        SuggestionAdapter adapter = (SuggestionAdapter) searchView.getSuggestionsAdapter();
        searchView.setQuery(adapter.getSuggestion(position), true);
        return true;
    }

    // A result with request code 12747 is handled here without the super call, and the folder is
    // reloaded when it is RESULT_OK. Code 10001 is the folder-tree picker started from the context
    // menu; the chosen tree is kept with a persisted permission, saved as a favourite named "URI:"
    // plus its last path segment, and the current folder is reloaded.
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12747) {
            if (resultCode == Activity.RESULT_OK) {
                navigateTo(currentFolder, false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 10001) {
                if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                    // The URI of the selected document tree
                    Uri uri = data.getData();

                    if (uri != null) {
                        int flags = data.getFlags();
                        // takePersistableUriPermission only takes the read and write grant flags,
                        // so the result's other flag bits are masked out before the call.
                        flags &= Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        grantUriPermission(this.getPackageName(), uri, data.getFlags());
                        getContentResolver().takePersistableUriPermission(uri, flags);

                        ExplorerDatabase db = new ExplorerDatabase(this, 1);
                        db.addFav("URI:" + uri.getLastPathSegment(), uri.toString());
                        db.close();

                        navigateTo(currentFolder, false);
                    }
                }
            }
        }
    }

    // Handles back according to the back-key preference. An older boolean preference is turned
    // into the string setting on first use: true becomes "1" and false becomes "0". With 1 back
    // walks the history and offers to exit at its start. With 2 it goes to the parent folder,
    // except on search and home pages, which walk the history. Any other value gives the default
    // back behaviour.
    @Override
    public final void onBackPressed() {
        String id = Prefs.getReader().getString(this.getString(R.string.PREFSKEY_EXPLORER_BACK), null);
        if (id == null) {
            id = Prefs.getReader().getBoolean(this.getString(R.string.PREFSKEY_EXPLORER_BACK_OLD), false) ? "1" : "0";
            PrefsEditor edit = Prefs.getEditor();
            edit.setString(this.getString(R.string.PREFSKEY_EXPLORER_BACK), id);
            Prefs.apply(edit);
        }
        int behavior = Integer.parseInt(id);
        if (behavior == 1) { // Walk directory history
            if (!goBackInHistory()) {
                confirmExit();
            }
        } else if (behavior != 2) { // Go back to default operation
            super.onBackPressed();
        } else { // Walk directory structure
            String curPath = currentFolder != null ? currentFolder.getPath() : null;
            if ((curPath != null) && (curPath.startsWith("/search:"))) {
                if (!goBackInHistory()) confirmExit();
            } else if ((curPath != null) && (curPath.startsWith("/home:"))) {
                if (!goBackInHistory()) confirmExit();
            } else if (currentFolder != null) {
                ExplorerFile parent = currentFolder.getParent();
                if (parent == null) {
                    confirmExit();
                } else {
                    navigateTo(parent, true);
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    // The first group of actions (creating items, favourites, network places, document trees and
    // the selection commands) works without a selection. Every other action needs a selection: it
    // works on a copy of selectedItems, and single-item actions use the copy's first element.
    @Override
    public final boolean onContextItemSelected(final MenuItem item) {
        saveViewState();
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_create_file) {
            lib3c_edit_text edit = new lib3c_edit_text(this);
            edit.setText(R.string.text_new_file);
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            edit.setTypeface(Typeface.DEFAULT);
            edit.setTextSize(DisplaySettings.getTextScale(this));
            // The name field is at least 90% of the screen width, so long names stay readable in
            // the dialog.
            edit.setMinWidth((int) (0.9 * getResources().getDisplayMetrics().widthPixels));
            AlertBuilder dialog = new AlertBuilder(this);
            dialog.setTitle(R.string.menu_create_file);
            dialog.setView(edit);
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.setPositiveButton(android.R.string.ok, new ExplorerClickListener(this, edit, 0));
            dialog.setCancelable(true);
            dialog.show(true, null);
            AndroidVersion.focusAndSelectAll(getApplicationContext(), edit);
        } else if (itemId == R.id.menu_create_folder) {
            lib3c_edit_text edit = new lib3c_edit_text(this);
            edit.setText(R.string.text_new_folder);
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            edit.setTypeface(Typeface.DEFAULT);
            edit.setTextSize(DisplaySettings.getTextScale(this));
            edit.setMinWidth((int) (0.9 * getResources().getDisplayMetrics().widthPixels));
            AlertBuilder dialog = new AlertBuilder(this);
            dialog.setTitle(R.string.menu_create_folder);
            dialog.setView(edit);
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.setPositiveButton(android.R.string.ok, new ExplorerClickListener(this, edit, 1));
            dialog.setCancelable(true);
            dialog.show(true, null);
            AndroidVersion.focusAndSelectAll(getApplicationContext(), edit);
        } else if (itemId == R.id.menu_add_fav) {
            FavoriteDialog.show(this, "", "", new ExplorerRefreshCallback(this, 0));
        } else if (itemId == R.id.menu_add_net) {
            NetworkDialog.show(this, null, null, new ExplorerRefreshCallback(this, 1));
        } else if (itemId == R.id.menu_add_from_content) {
            try {
                Intent addIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // The tree picker is started with request code 10001 so that onActivityResult can
                // store a persisted grant for the tree the user picks.
                addIntent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(addIntent, 10001);
            } catch (Exception e) {
                Log.e("3c.ui.browse", "Failed to open document tree");
            }
        } else if (itemId == R.id.menu_select_all) {
            selectAll();
            return true;
        } else if (itemId == R.id.menu_select_none) {
            selectedItems.clear();
            refreshItemBackgrounds();
            multiSelect = false;
            updateMultiButton();
            return true;
        } else if (itemId == R.id.menu_select_by) {
            if (PermissionUtils.hasPermission(this, AppConfig.getInstance().getFileMultiSelectID())) {
                SelectByDialog dialog = new SelectByDialog(this);
                dialog.listener = new ActionListener(this, 1);
                dialog.show();
            }
            return true;
        }
        // With nothing selected the remaining actions have nothing to work on, so the item is
        // passed to the base class.
        if (selectedItems.size() == 0) {
            return super.onContextItemSelected(item);
        }
        // Act on a copy of the selection
        final ArrayList<ExplorerFile> actionItems = new ArrayList<>();
        actionItems.addAll(selectedItems);
        // Emptying the live selection here means later taps cannot change what the running dialog
        // or task works on; rows are repainted only by branches that call refreshItemBackgrounds.
        selectedItems.clear();
        int size = actionItems.size();
        if (itemId == R.id.menu_open_with) {
            ExplorerFile file = actionItems.get(0);
            saveViewState();
            (new FileOpenTask(this, file, false)).execute();
        } else if (itemId == R.id.menu_sql_editor) {
            ExplorerFile file = actionItems.get(0);
            SqlEditorLauncher.openDatabase(this, file);
        } else if (itemId == R.id.menu_open_new_tab) {
            ExplorerFile file = actionItems.get(0);
            tabStrip.addTab(file);
            navigateTo(file, true);
        } else if (itemId == R.id.menu_open_terminal) {
            ExplorerFile file = actionItems.get(0);
            // The terminal activity is started by class if it is on this app's class path, and
            // otherwise by class name inside the separate terminal package.
            Intent terminal = new Intent("lib3c.terminal");
            try {
                terminal.setClass(this, Class.forName("lib3c.app.terminal.activities.terminal"));
            } catch (ClassNotFoundException e) {
                terminal.setClassName(PackageNames.terminal, "lib3c.app.terminal.activities.terminal");
            }

            Uri file_uri = file.toUri();
            if (file_uri != null) {
                if ((file_uri.getScheme() != null) && (file_uri.getScheme().equals("file"))) {
                    // Special hack to convert to elif://
                    terminal.setData(Uri.parse("elif://" + file.getPath()));
                } else {
                    terminal.setData(file_uri);
                }
            }
            try {
                startActivity(terminal);
            } catch (Exception e) {
                // If the terminal cannot be started, the user is offered the feature to install
                // through a confirm dialog.
                new ConfirmDialog(this, getString(R.string.text_install_feature, "3C Terminal"), new ActionListener(this, 7), true);
            }
        } else if (itemId == R.id.menu_open_in_folder) {
            // The item's parent folder opens in a new tab, without adding a history entry.
            ExplorerFile file = actionItems.get(0).getParent();
            tabStrip.addTab(file);
            navigateTo(file, false);
        } else if (itemId == R.id.menu_rename) {
            ExplorerFile file = actionItems.get(0);
            final lib3c_edit_text edit = new lib3c_edit_text(this);
            edit.setText(file.getName());
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            edit.setMinWidth((int) (0.9 * getResources().getDisplayMetrics().widthPixels));
            AlertBuilder dialog = new AlertBuilder(this);
            dialog.setTitle(file.isFolder() ? R.string.title_rename_folder : R.string.title_rename_file);
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.setCancelable(true);
            dialog.setView(edit);
            dialog.setPositiveButton(android.R.string.ok, new RenameListener(this, edit, file, 0));
            dialog.show(true, null);
            AndroidVersion.focusAndSelectAll(getApplicationContext(), edit);
            // The width is set after show() because the edit field has layout params only once the
            // dialog has added it to its layout.
            edit.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            edit.requestLayout();
            return true;
        } else if (itemId == R.id.menu_delete) {
            // Deletion only happens after confirmation. The title is the several-files text for
            // more than one item, and otherwise the folder or file text depending on the single
            // item.
            DeleteRequest dr = new DeleteRequest();
            dr.owner = this;
            dr.files = actionItems;
            String title = getString(size > 1 ? R.string.text_confirm_files_delete : actionItems.get(0).isFolder() ? R.string.text_confirm_folder_delete : R.string.text_confirm_file_delete);
            new ConfirmDialog(this, 11, title, dr, true, false);
            return true;
        } else if (itemId == R.id.menu_favs) {
            (new StorageAccessTask(this, actionItems)).execute();
        } else if (itemId == R.id.menu_copy) {
            // One path goes to the clipboard as it is; several are joined with spaces, and
            // substring(1) drops the leading space, so "/a" and "/b" give "/a /b".
            if (size == 1) {
                AndroidVersion.copyToClipboard(this, actionItems.get(0).getPath());
            } else {
                StringBuilder text = new StringBuilder(1024);
                for (int i = 0; i < size; i++) {
                    text.append(" ").append(actionItems.get(i).getPath());
                }
                AndroidVersion.copyToClipboard(this, text.substring(1));
            }
            // Marks the items for a later paste. Cut items are forgotten, and the paste button is
            // shown.
            cutItems.clear();
            copiedItems.clear();
            copiedItems.addAll(actionItems);
            View paste = findViewById(R.id.button_paste);
            if (paste != null) {
                paste.setVisibility(View.VISIBLE);
            }
            selectedItems.clear();
            refreshItemBackgrounds();
            multiSelect = false;
            updateMultiButton();
        } else if (itemId == R.id.menu_cut) {
            if (size == 1) {
                AndroidVersion.copyToClipboard(this, actionItems.get(0).getPath());
            } else {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    text.append(" ").append(actionItems.get(i).getPath());
                }
                AndroidVersion.copyToClipboard(this, text.substring(1));
            }
            // Same as copy but with the lists swapped, so a following paste moves the items
            // instead of copying them.
            copiedItems.clear();
            cutItems.clear();
            cutItems.addAll(actionItems);
            View paste = findViewById(R.id.button_paste);
            if (paste != null) {
                paste.setVisibility(View.VISIBLE);
            }
            selectedItems.clear();
            refreshItemBackgrounds();
            multiSelect = false;
            updateMultiButton();
        } else if (itemId == R.id.menu_info) {
            ExplorerFile file = actionItems.get(0);
            (new FileInfoTask(this, file)).show();
        } else if (itemId == R.id.menu_permissions) {
            ExplorerFile file = actionItems.get(0);
            (new FileOpenTask(this, file)).execute();
        } else if (itemId == R.id.menu_context) {
            ExplorerFile file = actionItems.get(0);
            (new PermissionDialogTask(this, file, 0)).execute();
        } else if (itemId == R.id.menu_owner) {
            ExplorerFile file = actionItems.get(0);
            (new PermissionDialogTask(this, file, 1)).execute();
        } else if (itemId == R.id.menu_send) {
            ExplorerFile file = actionItems.get(0);
            sendFile(file);
        } else if (itemId == R.id.menu_zip) {
            showZipDialog(actionItems, false);
        } else if (itemId == R.id.menu_zip_send) {
            showZipDialog(actionItems, true);
        } else if (itemId == R.id.menu_flash) {
            new ConfirmDialog(this, 75, getString(R.string.yes_no_recovery_installed), new ExplorerConfirmListener(this, actionItems, 0), false, true);
        } else if (itemId == R.id.menu_home_edit) {
            // The home-page actions only run for exactly one item; with more, the selection is
            // still dropped but nothing happens.
            if (size == 1) {
                ExplorerFile file = actionItems.get(0);
                (new HomeEditTask(this, file)).execute();
            }
        } else if (itemId == R.id.menu_home_copy) {
            if (size == 1) {
                ExplorerFile file = actionItems.get(0);
                (new PreviewLoader(this, file)).execute();
            }
        } else if (itemId == R.id.menu_home_delete) {
            if (size == 1) {
                ExplorerFile file = actionItems.get(0);
                new FavoriteDeleteTask(this, file).execute();
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public final void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);

        // In single-select mode the selection made when the menu opened was only for that menu, so
        // it is dropped and the highlight removed when the menu closes without an action.
        if (!multiSelect) {
            selectedItems.clear();
            refreshItemBackgrounds();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Sets up the screen in this order: all-files access prompt, layout, saved view settings,
        // grid, pull-to-refresh, tabs, optional tree, toolbar buttons, start location and finally
        // the launching intent. Intent handling comes last so that a path given by the caller
        // replaces the startPath chosen from the preferences.
        super.onCreate(savedInstanceState);

        // Ask for all-files access where it is missing
        if ((AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.R) && !Environment.isExternalStorageManager())) {
            new ConfirmDialog(this, R.string.text_explorer_full_access, new ActionListener(this, 5), false);
        }

        showHidden = DisplaySettings.isShowHidden(this);
        textSize = DisplaySettings.getTextScale(this);

        // create the gui
        setContentView(R.layout.at_explorer);

        View tree_sep = findViewById(R.id.tree_separator);
        if (tree_sep != null) {
            tree_sep.setOnTouchListener(this.treeTouchListener);
        }

        // Without saved preferences the screen starts in view type 1 (details), sorted by name (0)
        // and ascending (0).
        viewSettings.type = Prefs.getReader().getInt("lastExplorerView", 1);
        viewSettings.sort = Prefs.getReader().getInt(getApplicationContext().getString(R.string.PREFSKEY_EXPLORER_SORT), 0);
        viewSettings.ordering = Prefs.getReader().getInt(getApplicationContext().getString(R.string.PREFSKEY_EXPLORER_ORDER), 0);

        // file grid
        gridView = findViewById(R.id.explorer_content);
        if (gridView != null) {
            // handle list item clicks
            gridView.setOnItemClickListener(this);
            // number of columns
            gridView.setNumColumns(Integer.parseInt(Prefs.getReader().getString(getString(R.string.PREFSKEY_EXPLORER_COLUMNS), "2")) * (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && DisplaySettings.isLargeScreen(this) ? 2 : 1));
            gridView.setOnTouchListener(treeTouchListener);
            registerForContextMenu(this.gridView);
        }

        // get pull to refresh layout
        swipeRefresh = findViewById(R.id.pullToRefresh);
        swipeRefresh.setOnRefreshListener(new ActionListener(this, 6));

        tabStrip = findViewById(R.id.tabs);
        if (tabStrip != null) {
            tabStrip.setOnTabChangeListener(this);
        }

        // The tree is shown by default only on large screens, unless the "explorerTree" preference
        // says otherwise.
        boolean show_tree = DisplaySettings.isLargeScreen(this);
        if (Prefs.getReader().getBoolean("explorerTree", show_tree)) {
            showTree();
        }

        View previous = findViewById(R.id.button_previous);
        if (previous != null) {
            previous.setOnClickListener(new ToolbarClickListener(this, 0));
        }
        View next = findViewById(R.id.button_next);
        if (next != null) {
            next.setOnClickListener(new ToolbarClickListener(this, 1));
        }
        Button multi = findViewById(R.id.button_multi);
        if (multi != null) {
            registerForContextMenu(multi);
            multi.setOnClickListener(new ToolbarClickListener(this, 2));
        }
        Button network = findViewById(R.id.button_net);
        if (network != null) {
            network.setOnClickListener(new ToolbarClickListener(this, 3));
        }
        Button favs = findViewById(R.id.button_favs);
        if (favs != null) {
            favs.setOnClickListener(new ToolbarClickListener(this, 4));
        }

        // If we are told what to browse, use this
        int startMode = Integer.parseInt(Prefs.getReader().getString(getString(R.string.PREFSKEY_EXPLORER_START), "0"));
        switch (startMode) {
            case 1:
                startPath = "/";
                break;
            case 2:
                File primary = AppDirs.getDefaultDir(this);
                startPath = primary.getAbsolutePath();
                break;
            default:
                // If we have saved window state, use that
                startPath = Prefs.getReader().getString("explorerCurrent", "/home:");
                // Parse it for tabs information
                String[] paths = AndroidVersion.splitByChar(startPath, '|');
                if (paths.length > 1) {
                    startPath = paths[0];
                    tabStrip.setCurrentTab(FileFactory.fromPath(startPath));
                    new RestoreTabsTask(this, paths).execute();
                }
                break;
        }

        Button paste = findViewById(R.id.button_paste);
        if (paste != null) {
            paste.setOnClickListener(new PasteClickListener(0, this, paste));
            paste.setOnLongClickListener(new ExplorerLongClickListener(this, paste));
        }

        // Get stored intent
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null) {
            // App was called to browse some path
            if (action.equals("lib3c.explore")) {
                Uri data = intent.getData();
                if (data != null) {
                    // Get the path to explore
                    try {
                        startPath = URLDecoder.decode(data.toString().replace("+", "%2B"), "UTF-8");
                        startPath = startPath.replace("file://", "").replace("elif://", "");
                    } catch (UnsupportedEncodingException uee) {
                        Log.e("3c.explorer", "Failed to URL decode " + data);
                        startPath = data.toString().replace("file://", "").replace("elif://", "");
                    }
                    ExplorerFile target = FileFactory.fromPath(startPath);

                    // External storage documents need a persisted tree permission
                    if (target.getPath().contains("com.android.externalstorage.documents")) {
                        // This is a content URI
                        final String key = target.getKey();
                        // Turns the key into a document id for external storage.
                        // "/storage/emulated/0/" becomes "primary:", other "/storage/" prefixes
                        // are dropped, and "/Android" becomes ":Android". For example
                        // "/storage/emulated/0/Android/data" gives "primary:Android/data", and
                        // "/storage/ABCD-1234/Android/data" gives "ABCD-1234:Android/data". The
                        // /document/ part of the built URI is then changed to /tree/, to match a
                        // persisted tree grant.
                        Uri view_uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", key.replace("/storage/emulated/0/", "primary:").replace("/storage/", "").replace("/Android", ":Android"));
                        view_uri = Uri.parse(view_uri.toString().replace("/document/", "/tree/"));

                        // Check existing permissions
                        List<UriPermission> uris = getContentResolver().getPersistedUriPermissions();

                        boolean confirmed = false;
                        // Permissions are matched by comparing full URI strings, so the rebuilt
                        // tree URI must be encoded exactly as the stored one.
                        for (UriPermission access : uris) {
                            if (access.getUri().toString().equals(view_uri.toString())) {
                                confirmed = true;
                                break;
                            }
                        }

                        // Without a matching grant the user must answer the access dialog: it
                        // cannot be cancelled or dismissed by tapping outside it, and its
                        // DelayedAction gets the key.
                        if (!confirmed) {
                            ConfirmDialog confirm = new ConfirmDialog(this, getString(R.string.text_explorer_uri_access, key), new DelayedAction(22, key, this), false);
                            Dialog dialog = confirm.dialog;
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                        }
                    }

                    // Navigate to requested target
                    navigateTo(target, true);
                }
            }
            // App was called to view a file
            else if (action.equals(Intent.ACTION_VIEW)) {
                Context context = getApplicationContext();
                (new ArchiveOpenTask(this, context, intent)).execute();
            }
            // App was called to pick local file / folder
            else if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT) || action.equals(RingtoneManager.ACTION_RINGTONE_PICKER)) {
                String path;
                try {
                    String title = intent.getStringExtra(RingtoneManager.EXTRA_RINGTONE_TITLE);
                    if (title != null) {
                        setTitle(title);
                    } else {
                        title = intent.getStringExtra(Intent.EXTRA_TITLE);
                        if (title != null) {
                            setTitle(title);
                        }
                    }

                    if (intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, false) || action.equals(RingtoneManager.ACTION_RINGTONE_PICKER)) {
                        if (network != null) {
                            network.setVisibility(View.GONE);
                        }
                    }

                    Uri data = intent.getData();
                    if (data != null) {
                        path = data.getPath();
                    } else {
                        File f = AppDirs.getDefaultDir(this);
                        path = f != null ? f.getAbsolutePath() : "/sdcard";
                    }
                } catch (Exception e) {
                    File primary = AppDirs.getDefaultDir(this);
                    path = primary.getAbsolutePath();
                }
                mimeFilter = intent.getType();
                if (action.equals(RingtoneManager.ACTION_RINGTONE_PICKER)) {
                    ringtoneMode = true;
                    if (mimeFilter == null) {
                        mimeFilter = "audio/*";
                    }
                }
                pickMode = true;
                FileItem target = FileFactory.fromPath(path);
                // A start path that is a file opens its parent folder, so the file is listed in
                // the folder it sits in.
                if (target.isFolder()) navigateTo(target, true);
                else navigateTo(target.getParent(), true);
            }
        }
        new RefreshTask(this);
    }

    // Builds one of three menus: the selection menu for the multi-select button, the "create" menu
    // for the tab strip (a home variant on the home page), or the item menu for a long-pressed
    // grid row. The item menu drops the actions that do not fit the current selection.
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);

        int viewId = view.getId();
        if (viewId == R.id.button_multi) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.at_menu_select_files, menu);
        } else if (viewId == R.id.strip_tabs) {
            // Show menu to create new object
            if ((currentFolder != null) && (currentFolder.getPath() != null) && (currentFolder.getPath().startsWith("/home:"))) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_home_create, menu);
            } else {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_create, menu);
            }
        } else if (info instanceof AdapterContextMenuInfo) {
            AdapterContextMenuInfo adapterInfo = (AdapterContextMenuInfo) info;

            ExplorerFile file = null;
            View targetView = adapterInfo.targetView;
            if (targetView != null) {
                Object tag = targetView.getTag();
                if (tag instanceof ExplorerFile) {
                    file = (ExplorerFile) tag;
                }
            }

            String path = currentFolder != null ? currentFolder.getPath() : null;
            // No item menu for the ".." row, whose entry is the current folder's parent itself.
            // Search pages are exempt because they have no such row.
            if (file != null && (path == null || path.startsWith("/search:") || currentFolder.getParent() == null || !currentFolder.getParent().isSame(file))) {
                if ((path != null) && (path.startsWith("/home:"))) {
                    final MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.menu_home, menu);

                    // On the home page a long press always works on exactly the pressed entry,
                    // whatever was selected before.
                    selectedItems.clear();
                    selectedItems.add(file);
                    updateMultiButton();
                } else {
                    // Outside multi-select mode a long press replaces the selection; in
                    // multi-select mode the pressed item is added to it.
                    if (!multiSelect) {
                        selectedItems.clear();
                    }

                    if (!selectedItems.contains(file)) {
                        selectedItems.add(file);
                        updateMultiButton();

                        if (targetView instanceof lib3c_browse_item) {
                            ((lib3c_browse_item) targetView).setBackground(AndroidVersion.getSelectedShadow());
                        } else if (targetView instanceof lib3c_browse_detailed) {
                            ((lib3c_browse_detailed) targetView).setBackground(AndroidVersion.getSelectedShadow());
                        }
                    }

                    final MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.menu_explorer, menu);

                    // Open with, send, open in folder and the SQL editor need exactly one file, so
                    // they are removed for several items or for a single folder.
                    if ((selectedItems.size() > 1) || ((selectedItems.size() == 1) && (selectedItems.get(0).isFolder()))) {
                        menu.removeItem(R.id.menu_open_with);
                        menu.removeItem(R.id.menu_send);
                        menu.removeItem(R.id.menu_open_in_folder);
                        menu.removeItem(R.id.menu_sql_editor);
                    }

                    // "Open in folder" only makes sense for search results, whose items come from
                    // many folders.
                    if ((currentFolder != null) && (!currentFolder.getPath().startsWith("/search:"))) {
                        menu.removeItem(R.id.menu_open_in_folder);
                    }

                    // A new tab and the terminal need exactly one folder.
                    if ((selectedItems.size() != 1) || (!selectedItems.get(0).isFolder())) {
                        menu.removeItem(R.id.menu_open_new_tab);
                        menu.removeItem(R.id.menu_open_terminal);
                    }

                    // Flash, zip-and-send and the SQL editor are offered only when the first
                    // selected item needs root.
                    if ((selectedItems.size() > 0) && (!selectedItems.get(0).requiresRoot())) {
                        menu.removeItem(R.id.menu_flash);
                        menu.removeItem(R.id.menu_zip_send);
                        menu.removeItem(R.id.menu_sql_editor);
                    }

                    // With several items, every action that needs exactly one target is removed.
                    if (selectedItems.size() != 1) {
                        menu.removeItem(R.id.menu_rename);
                        menu.removeItem(R.id.menu_favs);
                        menu.removeItem(R.id.menu_info);
                        menu.removeItem(R.id.menu_permissions);
                        menu.removeItem(R.id.menu_context);
                        menu.removeItem(R.id.menu_owner);
                        menu.removeItem(R.id.menu_flash);
                        menu.removeItem(R.id.menu_sql_editor);

                        // With several items, cut and delete are removed when the first one is a
                        // file in an archive (ArchiveEntryFile).
                        if (selectedItems.size() > 0) {
                            ExplorerFile fileEx = selectedItems.get(0);
                            if (fileEx instanceof ArchiveEntryFile) {
                                menu.removeItem(R.id.menu_cut);
                                menu.removeItem(R.id.menu_delete);
                            }
                        }
                    } else {
                        ExplorerFile fileEx = selectedItems.get(0);

                        // For a single root item, permission, owner and context changes are hidden
                        // under protected paths, and the SQL editor is kept only for names ending
                        // in ".db".
                        if (fileEx.requiresRoot()) {
                            String absolutePath = fileEx.getAbsolutePath();
                            for (String s : protectedPaths) {
                                if (absolutePath.startsWith(s)) {
                                    menu.removeItem(R.id.menu_permissions);
                                    menu.removeItem(R.id.menu_owner);
                                    menu.removeItem(R.id.menu_context);
                                    break;
                                }
                            }

                            if (!fileEx.getName().endsWith(".db") && fileEx.requiresRoot())
                                menu.removeItem(R.id.menu_sql_editor);
                        } else {
                            menu.removeItem(R.id.menu_permissions);
                            menu.removeItem(R.id.menu_flash);
                            menu.removeItem(R.id.menu_owner);
                            menu.removeItem(R.id.menu_context);
                            menu.removeItem(R.id.menu_sql_editor);
                        }

                        // Entries inside an archive cannot be cut, renamed, deleted or added as
                        // favourites.
                        if (fileEx instanceof ArchiveEntryFile) {
                            menu.removeItem(R.id.menu_favs);
                            menu.removeItem(R.id.menu_cut);
                            menu.removeItem(R.id.menu_rename);
                            menu.removeItem(R.id.menu_delete);
                            menu.removeItem(R.id.menu_flash);
                        } else {
                            menu.removeItem(R.id.menu_flash);
                        }

                        // Only folders can be added to favourites.
                        if (!fileEx.isFolder()) {
                            menu.removeItem(R.id.menu_favs);
                        }
                    }

                    // Do not allow SQL editor if we have no root access
                    if (!lib3c_root.rootGranted) {
                        menu.removeItem(R.id.menu_sql_editor);
                    }
                }
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.at_explorer_options, menu);

        // Show group dividers
        if (menu instanceof SupportMenu) {
            ((SupportMenu) menu).setGroupDividerEnabled(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            MenuCompat.setGroupDividerEnabled(menu, true);
        }
        filterMenuItem = menu.findItem(R.id.menu_filter);

        String curPath = currentFolder != null ? currentFolder.getPath() : null;
        if ((curPath != null) && (curPath.startsWith("/search:"))) {
            menu.removeItem(R.id.menu_filter);
            menu.removeItem(R.id.menu_new);
        } else if ((curPath != null) && (curPath.startsWith("/home:"))) {
            menu.removeItem(R.id.menu_filter);
            menu.removeItem(R.id.menu_home);
            menu.removeItem(R.id.menu_view_previews_large);
            menu.removeItem(R.id.menu_view_previews_small);
        } else {
            // The old search view is released before a new one is created, since this method runs
            // again on every invalidateOptionsMenu.
            if (searchView != null) {
                searchView.release();
            }
            searchView = SearchViewFactory.createSearchView(this, "explorer", filterMenuItem, this, this);

            // Nothing can be created inside an archive, so the "new" menu is removed there.
            if ((currentFolder != null) && (currentFolder instanceof ArchiveEntryFile)) {
                menu.removeItem(R.id.menu_new);
            }
        }

        if (viewSettings.sort == 1) {
            menu.removeItem(R.id.button_sort_date);
        }
        if (viewSettings.sort == 0) {
            menu.removeItem(R.id.button_sort_name);
        }
        if (viewSettings.sort == 2) {
            menu.removeItem(R.id.button_sort_size);
        }
        if (viewSettings.ordering == 0) {
            menu.removeItem(R.id.button_order_ascending);
        } else {
            menu.removeItem(R.id.button_order_descending);
        }

        if (DisplaySettings.isShowHidden(getApplicationContext())) {
            menu.removeItem(R.id.button_show_hidden);
        } else {
            menu.removeItem(R.id.button_hide_hidden);
        }

        // Hidden-file toggles do not apply to search results, so both are removed on search pages.
        if ((currentFolder != null) && (currentFolder.getPath() != null) && (currentFolder.getPath().startsWith("/search:"))) {
            menu.removeItem(R.id.button_show_hidden);
            menu.removeItem(R.id.button_hide_hidden);
        }

        if (viewSettings.type == 0) {
            menu.removeItem(R.id.menu_view_list);
        } else if (viewSettings.type == 1) {
            menu.removeItem(R.id.menu_view_details);
        } else if (viewSettings.type == 2) {
            menu.removeItem(R.id.menu_view_previews);
        }

        // The large/small preview toggle only appears in preview mode (type 2), and it shows only
        // the size not in use.
        if (viewSettings.type != 2) {
            menu.removeItem(R.id.menu_view_previews_large);
            menu.removeItem(R.id.menu_view_previews_small);
        } else if (Prefs.getReader().getBoolean(getString(R.string.PREFSKEY_EXPLORER_PREVIEW_BIG), false)) {
            menu.removeItem(R.id.menu_view_previews_large);
        } else {
            menu.removeItem(R.id.menu_view_previews_small);
        }

        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public final void onDestroy() {
        // A pick that is still open when the activity is destroyed reports RESULT_CANCELED, and
        // the flag is cleared so the result is set only once.
        if (pickMode) {
            setResult(RESULT_CANCELED);
            pickMode = false;
            finish();
        }
        // The current view type is saved as the default for the next start, and the grid adapter
        // is closed if it is Closeable.
        Prefs.putInt(viewSettings.type, "lastExplorerView");
        if (gridView != null) {
            ListAdapter adapter = gridView.getAdapter();
            if (adapter instanceof Closeable) {
                try {
                    ((Closeable) adapter).close();
                } catch (Throwable e) {
                    Log.e("3c.explorer", "Failed to finalize adapter", e);
                }
            }
        }
        super.onDestroy();
        if (searchView != null) {
            searchView.release();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapter, View item, int position, long id) {
        saveViewState();
        final ExplorerFile file = (ExplorerFile) item.getTag();

        // Only the first visible folder can be the ".." row, and only while hasParentEntry is
        // true; going up also ends multi-select.
        if (hasParentEntry && (visibleFolders.indexOf(file) == 0)) {
            // clicked ".."
            navigateSafely(file);

            selectedItems.clear();
            setMultiSelect(false);
        } else if (multiSelect) {
            if (item instanceof lib3c_browse_item) {
                lib3c_browse_item row = (lib3c_browse_item) item;

                if (selectedItems.contains(file)) {
                    // item is selected
                    row.setBackgroundResource(Prefs.isLightTheme() ? R.drawable.drop_shadow_light : R.drawable.drop_shadow_dark);
                    selectedItems.remove(file);
                    updateMultiButton();
                } else {
                    row.setBackground(AndroidVersion.getSelectedShadow());
                    selectedItems.add(file);
                    updateMultiButton();
                }
                row.invalidate();
            } else if (item instanceof lib3c_browse_detailed) {
                lib3c_browse_detailed row = (lib3c_browse_detailed) item;

                if (selectedItems.contains(file)) {
                    // item is selected
                    row.setBackgroundResource(Prefs.isLightTheme() ? R.drawable.drop_shadow_light : R.drawable.drop_shadow_dark);
                    selectedItems.remove(file);
                    updateMultiButton();
                } else {
                    row.setBackground(AndroidVersion.getSelectedShadow());
                    selectedItems.add(file);
                    updateMultiButton();
                }
                row.invalidate();
            }
        } else if (currentFolder != null && currentFolder.getPath() != null && currentFolder.getPath().equals("/home:")) {
            // Go to the home link
            navigateSafely(file);
        } else if (visibleFolders.contains(file)) {
            navigateSafely(file);
        } else {
            if (pickMode) {
                // Picked files that need a root copy are copied first (CopyTask mode 0); other
                // files go straight to PathOpenDialog with OpenCallback.
                if (requiresRootCopy(file)) {
                    (new CopyTask(this, this, getString(R.string.text_copying), file, 0)).execute();
                } else {
                    new PathOpenDialog(this, file.getPath(), new OpenCallback(this, file));
                }
            } else {
                saveViewState();
                (new ExplorerFileTask(this, file, false)).execute();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The "new" menu is shown as the tab strip's context menu, so onCreateContextMenu builds
        // it through its strip_tabs branch. The strip is registered only for this one call and
        // then unregistered again, so a long press on it does nothing.
        if (itemId == R.id.menu_new) {
            View strip = findViewById(R.id.strip_tabs);
            registerForContextMenu(strip);
            strip.showContextMenu();
            unregisterForContextMenu(strip);
            return true;
        } else if (itemId == R.id.menu_home) {
            navigateTo(FileFactory.fromPath("/home:"), true);
        } else if (itemId == R.id.menu_view_details) {
            // A view type change is saved for this folder through storeViewConfig and as the
            // global default in "lastExplorerView".
            viewSettings.type = 1;
            storeViewConfig();
            Prefs.putInt(viewSettings.type, "lastExplorerView");
        } else if (itemId == R.id.menu_view_list) {
            viewSettings.type = 0;
            storeViewConfig();
            Prefs.putInt(viewSettings.type, "lastExplorerView");
        } else if (itemId == R.id.menu_view_previews) {
            viewSettings.type = 2;
            storeViewConfig();
            Prefs.putInt(viewSettings.type, "lastExplorerView");
        } else if (itemId == R.id.menu_view_previews_large) {
            // The preview size is a global preference; storeViewConfig redraws the grid so the new
            // size shows at once.
            PrefsEditor edit = Prefs.getEditor();
            edit.putBoolean(getString(R.string.PREFSKEY_EXPLORER_PREVIEW_BIG), true);
            Prefs.apply(edit);
            storeViewConfig();
        } else if (itemId == R.id.menu_view_previews_small) {
            PrefsEditor edit = Prefs.getEditor();
            edit.putBoolean(getString(R.string.PREFSKEY_EXPLORER_PREVIEW_BIG), false);
            Prefs.apply(edit);
            storeViewConfig();
        } else if (itemId == R.id.menu_view_tree) {
            // The current tree state is read from the same preference and default as in onCreate,
            // so this toggles whatever is on screen.
            boolean show_tree = DisplaySettings.isLargeScreen(this);
            if (Prefs.getReader().getBoolean("explorerTree", show_tree)) {
                hideTree();
            } else {
                showTree();
            }
        } else if (itemId == R.id.button_sort_size) {
            // Sort and order changes need the multi-select permission. They are saved per folder
            // and globally, and the loaded lists are resorted in place without listing the folder
            // again.
            if (PermissionUtils.hasPermission(this, AppConfig.getInstance().getFileMultiSelectID())) {
                viewSettings.sort = 2;
                storeViewConfig();
                Context appctx = getApplicationContext();
                PrefsEditor edit = Prefs.getEditor();
                edit.putInt(appctx.getString(R.string.PREFSKEY_EXPLORER_SORT), 2);
                Prefs.apply(edit);
                resortLists();
                finishLoading(null, false);
            }
        } else if (itemId == R.id.button_order_ascending) {
            if (PermissionUtils.hasPermission(this, AppConfig.getInstance().getFileMultiSelectID())) {
                viewSettings.ordering = 0;
                storeViewConfig();
                Context appctx = getApplicationContext();
                PrefsEditor edit = Prefs.getEditor();
                edit.putInt(appctx.getString(R.string.PREFSKEY_EXPLORER_ORDER), 0);
                Prefs.apply(edit);
                resortLists();
                finishLoading(null, false);
            }
        } else if (itemId == R.id.button_order_descending) {
            if (PermissionUtils.hasPermission(this, AppConfig.getInstance().getFileMultiSelectID())) {
                viewSettings.ordering = 1;
                storeViewConfig();
                Context appctx = getApplicationContext();
                PrefsEditor edit = Prefs.getEditor();
                edit.putInt(appctx.getString(R.string.PREFSKEY_EXPLORER_ORDER), 1);
                Prefs.apply(edit);
                resortLists();
                finishLoading(null, false);
            }
        } else if (itemId == R.id.button_sort_date) {
            if (PermissionUtils.hasPermission(this, AppConfig.getInstance().getFileMultiSelectID())) {
                viewSettings.sort = 1;
                storeViewConfig();
                Context appctx = getApplicationContext();
                PrefsEditor edit = Prefs.getEditor();
                edit.putInt(appctx.getString(R.string.PREFSKEY_EXPLORER_SORT), 1);
                Prefs.apply(edit);
                resortLists();
                finishLoading(null, false);
            }
        } else if (itemId == R.id.button_sort_name) {
            if (PermissionUtils.hasPermission(this, AppConfig.getInstance().getFileMultiSelectID())) {
                viewSettings.sort = 0;
                storeViewConfig();
                Context appctx = getApplicationContext();
                PrefsEditor edit = Prefs.getEditor();
                edit.putInt(appctx.getString(R.string.PREFSKEY_EXPLORER_SORT), 0);
                Prefs.apply(edit);
                resortLists();
                finishLoading(null, false);
            }
        } else if (itemId == R.id.button_show_hidden) {
            // Showing or hiding hidden files lists the folder again through navigateTo instead of
            // resorting, without adding a history entry.
            showHidden = true;
            PrefsEditor edit = Prefs.getEditor();
            edit.putBoolean(getString(R.string.PREFSKEY_EXPLORER_SHOW_ALL), true);
            Prefs.apply(edit);
            navigateTo(currentFolder, false);
        } else if (itemId == R.id.button_hide_hidden) {
            showHidden = false;
            PrefsEditor edit = Prefs.getEditor();
            edit.putBoolean(getString(R.string.PREFSKEY_EXPLORER_SHOW_ALL), false);
            Prefs.apply(edit);
            navigateTo(currentFolder, false);
        } else if (itemId == R.id.menu_select_all) {
            selectAll();
            return true;
        } else if (itemId == R.id.menu_select_none) {
            selectedItems.clear();
            refreshItemBackgrounds();
            multiSelect = false;
            updateMultiButton();
            return true;
        } else if (itemId == R.id.menu_select_by) {
            if (PermissionUtils.hasPermission(this, AppConfig.getInstance().getFileMultiSelectID())) {
                SelectByDialog dialog = new SelectByDialog(this);
                dialog.listener = new ActionListener(this, 1);
                dialog.show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Saves the scroll state, then the location for the next start unless start mode is 3. All
    // tabs are saved if there are any; with no tabs, only a current folder that needs root, and is
    // not a search page, is saved. Finally a CloseableAdapter on the grid is closed.
    @Override
    public final void onPause() {
        saveViewState();

        super.onPause();

        // Store current location for next start
        int startMode = Integer.parseInt(Prefs.getReader().getString(getString(R.string.PREFSKEY_EXPLORER_START), "0"));
        if (startMode != 3) {
            String curTabs = tabStrip.getAllTabs();
            if (curTabs.length() != 0) {
                PrefsEditor edit = Prefs.getEditor();
                edit.setString("explorerCurrent", curTabs);
                Prefs.apply(edit);
            } else {
                String path = currentFolder != null ? currentFolder.getPath() : null;
                if ((path != null) && (!path.startsWith("/search:"))) {
                    if (currentFolder.requiresRoot()) {
                        String cur = currentFolder.getPath();
                        PrefsEditor edit = Prefs.getEditor();
                        edit.setString("explorerCurrent", cur);
                        Prefs.apply(edit);
                    }
                }
            }
        }
        new RefreshTask(this, 2);

        if (gridView != null) {
            ListAdapter adapter = gridView.getAdapter();
            if (adapter instanceof CloseableAdapter) {
                try {
                    ((CloseableAdapter) adapter).close();
                } catch (Throwable e) {
                    Log.e("3c.explorer", "Failed to finalize adapter", e);
                }
            }
        }
    }

    // When the first requested permission is granted, whatever the request code, the current
    // folder is listed again now that it may be readable.
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((grantResults.length >= 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // read/write operations are allowed
            navigateTo(currentFolder, false);
        }
    }

    // Reads the hidden-files setting again, since it may have changed while paused. With no folder
    // yet it starts FallbackTask, unless the activity was opened to view a file. A Dropbox folder
    // is listed again once after a login attempt, and the flag is cleared so it happens only once.
    // Otherwise the grid is just redrawn.
    @Override
    public final void onResume() {
        super.onResume();
        showHidden = DisplaySettings.isShowHidden(this);
        if (currentFolder == null) {
            if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                (new FallbackTask(1, this)).execute();
            }
        } else if (!(currentFolder instanceof DropboxFile)) {
            finishLoading(null, false);
        } else {
            if (DropboxFile.loginAttempted) {
                DropboxFile.loginAttempted = false;
                navigateTo(currentFolder, false);
            } else {
                finishLoading(null, false);
            }
        }
    }

    // Every file added to fileList passes through the mime filter.
    public final void addFile(FileItem file) {
        addIfMatches(fileList, file);
    }

    public final void addIfMatches(ArrayList<ExplorerFile> fileList, ExplorerFile file) {
        // check file type
        if (mimeFilter != null) {
            String mimeType = file.getMimeType2();
            if (mimeType != null && mimeType.matches(mimeFilter.replace("*", ".*"))) {
                fileList.add(file);
            }
        } else {
            fileList.add(file);
        }
    }

    // Main entry for showing a folder; passing null lists currentFolder again. It saves the scroll
    // state, moves the tree, tab and view settings to the target, starts the cloud client for
    // Google Drive or Dropbox, and then picks a loading route by path and type. Synchronized so
    // two calls cannot change currentFolder at the same time.
    public final synchronized void navigateTo(ExplorerFile loc, boolean trackHistory) {
        saveViewState();
        ++loadCounter;
        if (loc != null) {
            currentFolder = loc;
        }
        if (currentFolder == null) {
            (new FallbackTask(1, this)).execute();
        } else {
            if (treeFragment != null) {
                treeFragment.navigateTo(currentFolder, true);
            }
            showLoading();
            tabStrip.setCurrentTab(currentFolder);
            ExplorerDatabase db = new ExplorerDatabase(this);
            if (currentFolder != null) {
                viewSettings = db.getViewConfig(currentFolder.getKey(), viewSettings);
            }
            db.close();

            if (currentFolder instanceof GoogleDriveFile) {
                lib3c_google_drive_access.GoogleSignIn(this);
            } else if (currentFolder instanceof DropboxFile) {
                DropboxFile.initClient(this);
            }

            // Search pages are shown from the saved listing and never pushed here; pushHistory is
            // called for them elsewhere.
            if (currentFolder.getPath().startsWith("/search:")) {
                showLoading();
                splitListing();
                loc = currentFolder;
                tabStrip.setCurrentTab(loc);
                hasParentEntry = false;
                updateNavButtons();
                finishLoading(null, false);
            } else if (currentFolder.getPath().startsWith("/home:")) {
                showLoading();
                tabStrip.setCurrentTab(currentFolder);
                hasParentEntry = false;

                // Add folders to stack
                if (trackHistory) {
                    pushHistory(currentFolder);
                }
                finishLoading(null, false);
            } else {
                // Folders needing root are listed by BrowseTask on the shared background executor.
                // Network folders go through WifiEnableTask when the Wi-Fi preference is on (true
                // by default) and both Wi-Fi permissions are held. Everything else uses LoadTask.
                if (currentFolder.requiresRoot()) {
                    BrowseTask task = new BrowseTask(this, trackHistory);
                    loadTask = task;
                    task.executeOnExecutor(BackgroundTask.executor);
                } else if (currentFolder.isNetwork() && Prefs.getReader().getBoolean(getString(R.string.PREFSKEY_EXPLORER_NET_WIFI), true) && (checkCallingOrSelfPermission("android.permission.CHANGE_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) && (checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED)) {
                    (new WifiEnableTask(this, trackHistory)).execute();
                } else {
                    loadListing(trackHistory);
                }
            }
        }
    }

    // Like navigateTo(file, true), but if that throws it reopens the history entry at
    // historyIndex, and if that also throws, or there is no earlier entry, it starts FallbackTask.
    // Only exceptions thrown during the call are caught, not failures inside the tasks it starts.
    public final void navigateSafely(ExplorerFile file) {
        try {
            navigateTo(file, true);
        } catch (Exception e) {
            // Try previous location
            if (historyIndex > 0) {
                try {
                    navigateTo(historyStack.get(historyIndex), false);
                    updateNavButtons();
                } catch (Exception ignored) {
                    (new FallbackTask(1, this)).execute();
                }
            } else {
                (new FallbackTask(1, this)).execute();
            }
        }
    }

    // Starts LoadTask with a new value of loadCounter, so each load can be compared with the
    // latest one.
    public final void loadListing(boolean trackHistory) {
        int counter = ++loadCounter;
        (new LoadTask(this, currentFolder, counter, trackHistory)).execute();
    }

    // Removes the tree panel, sets its width to 0, hides the separator and saves the hidden state
    // in "explorerTree"; with no tree shown it does nothing.
    public final void hideTree() {
        if (treeFragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(treeFragment);
            treeFragment = null;
            transaction.commitAllowingStateLoss();
            View view = this.findViewById(R.id.explorer_tree);
            if (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = 0;
            }
            findViewById(R.id.tree_separator).setVisibility(View.GONE);
            Prefs.putBoolean("explorerTree", false);
        }
    }

    // Asks before leaving; ActionListener code 0 handles the answer.
    public final void confirmExit() {
        new ConfirmDialog(this, 32, getString(R.string.yes_no_exit_explorer), new ActionListener(this, 0), true, false);
    }

    // Used by sendFile and by pick-mode taps to decide whether a file goes through CopyTask first.
    // Protected paths are matched against getRealPath here, while the context menu matches
    // getAbsolutePath.
    public final boolean requiresRootCopy(ExplorerFile file) {
        // Files that do not need root give false: they are handed out as they are. Root files give
        // false when archive-backed or under a protected path, and true otherwise.
        if (!file.requiresRoot()) {
            return false;
        }
        if (file instanceof SafDocumentFile) {
            return false;
        }
        // check if it's a protected folder
        String path = file.getRealPath();
        for (String protectedPath : protectedPaths) {
            if (path.startsWith(protectedPath)) {
                return false;
            }
        }
        return true;
    }

    // Puts the unselected drop shadow back on every row currently on screen; rows off screen are
    // not touched. Home pages are skipped, so their rows keep their own backgrounds. This method
    // uses gridView without a null check.
    public final void refreshItemBackgrounds() {
        if ((currentFolder == null) || (currentFolder.getPath() == null) || (!currentFolder.getPath().startsWith("/home:"))) {
            for (int i = 0, len = gridView.getChildCount(); i < len; i++) {
                gridView.getChildAt(i).setBackgroundResource(Prefs.isLightTheme() ? R.drawable.drop_shadow_light : R.drawable.drop_shadow_dark);
            }
        }
    }

    // Finishes a load. On the home page it hides the multi-select button, turns multi-select off
    // and lets PreviewLoader fill the grid. Otherwise it shows any error message with a retry
    // button, turns the toolbar back on, points the visible lists at the loaded ones and starts
    // ExplorerFileTask with refreshLast. The options menu is rebuilt in both cases.
    public final void finishLoading(String message, boolean refreshLast) {
        String curPath = currentFolder != null ? currentFolder.getPath() : null;
        if ((currentFolder != null) && (curPath != null) && (curPath.equals("/home:"))) {
            Button multi = findViewById(R.id.button_multi);
            multi.setVisibility(View.GONE);
            multiSelect = false;
            if (gridView != null) {
                ExplorerDatabase db = new ExplorerDatabase(this);
                viewSettings = db.getViewConfig(currentFolder.getKey(), viewSettings);
                db.close();
                new PreviewLoader(this).execute();
            }
        } else {
            Button multi = findViewById(R.id.button_multi);
            multi.setVisibility(View.VISIBLE);

            swipeRefresh.setRefreshing(false);
            if (message != null) {
                View errorText = findViewById(R.id.text_error_loading);
                if (errorText != null) {
                    errorText.setVisibility(View.VISIBLE);
                    // The exact text "Permission denied" is replaced by a localized string; every
                    // other message is shown as it is.
                    if (message.equals("Permission denied")) {
                        ((TextView) errorText).setText(R.string.permission_denied);
                    } else {
                        ((TextView) errorText).setText(message);
                    }
                }
                // No retry is offered for a folder that does not exist; any other error gets a
                // retry button that uses ToolbarClickListener code 5.
                if (!message.equals(getString(R.string.text_folder_not_found))) {
                    View button = findViewById(R.id.b_retry);
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new ToolbarClickListener(this, 5));
                }
            }
            View net = findViewById(R.id.button_net);
            if (net != null) {
                net.setEnabled(true);
            }
            View favs = findViewById(R.id.button_favs);
            if (favs != null) {
                favs.setEnabled(true);
            }
            updateNavButtons();
            // These are the same list objects, not copies, so later splits and resorts show up in
            // the visible lists at once.
            visibleFiles = fileList;
            visibleFolders = folderList;
            if (gridView != null) {
                ExplorerDatabase db = new ExplorerDatabase(this);
                viewSettings = db.getViewConfig(currentFolder.getKey(), viewSettings);
                db.close();
                (new ExplorerFileTask(this, refreshLast)).execute();
            }
        }
        supportInvalidateOptionsMenu();
    }

    // Puts the screen into its loading state: spinner on, menu rebuilt, ".." flag cleared,
    // navigation and toolbar buttons off, error views hidden. The grid adapter is detached and
    // closed if it is Closeable, so rows from the old folder cannot be tapped while the new one
    // loads. Errors from closing are ignored.
    public final void showLoading() {
        swipeRefresh.setRefreshing(true);
        invalidateOptionsMenu();
        hasParentEntry = false;
        View prev = findViewById(R.id.button_previous);
        if (prev != null) prev.setEnabled(false);
        View next = findViewById(R.id.button_next);
        if (next != null) next.setEnabled(false);
        View net = findViewById(R.id.button_net);
        if (net != null) net.setEnabled(false);
        View favs = findViewById(R.id.button_favs);
        if (favs != null) favs.setEnabled(false);

        View err = findViewById(R.id.text_error_loading);
        if (err != null) {
            err.setVisibility(View.GONE);
        }
        View b_retry = findViewById(R.id.b_retry);
        if (b_retry != null) {
            b_retry.setVisibility(View.GONE);
        }

        if (gridView != null) {
            // Release adapter resources
            ListAdapter adapter = gridView.getAdapter();
            gridView.setAdapter(null);
            if (adapter instanceof Closeable) {
                try {
                    ((Closeable) adapter).close();
                } catch (Throwable e) {
                }
            }
        }
    }

    // One row per toolbar button: the view id, the normal icon and its _light variant.
    public final int[][] toolbarButtonIds = new int[][]{
            new int[]{R.id.button_previous, R.drawable.av_previous, R.drawable.av_previous_light},
            new int[]{R.id.button_next, R.drawable.av_next, R.drawable.av_next_light},
            new int[]{R.id.button_net, R.drawable.location_web_site, R.drawable.location_web_site_light},
            new int[]{R.id.button_favs, R.drawable.collections_collection, R.drawable.collections_collection_light},
            new int[]{R.id.button_multi, R.drawable.content_select_single, R.drawable.content_select_single_light},
            new int[]{R.id.button_paste, R.drawable.content_paste, R.drawable.content_paste_light}
    };

    // One touch handler shared by the tree separator, the grid and the tree list. Field
    // initializers run when the activity is constructed, so it already exists when onCreate and
    // showTree attach it, even though it is declared last.
    public final TreeSeparatorTouch treeTouchListener = new TreeSeparatorTouch(this);
}
