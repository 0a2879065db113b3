/*
 * Finds favorites and network folders and loads file previews, with the constructor choosing one
 * of three modes. Mode 0 searches the stored favorite paths and network folders for a given file
 * in the background, then opens an edit dialog for the match. Mode 1 reads all favorites and
 * networks, builds a FavoritesAdapter off the UI thread, then sets the grid's column layout and
 * installs the adapter. Mode 2 starts itself and drains a shared request queue filled by enqueue,
 * publishing each thumbnail back to its item view. The fields hold different types in each mode,
 * and in mode 2 the pending list is the single lock guarding both pending and loading.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import ccc71.explorer.R;

import java.io.Closeable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import lib3c.app.explorer.explorer;
import lib3c.files.data.FileEntry;
import lib3c.lib3c_root;

public final class PreviewLoader extends AppAsyncTask {
    // 0 = find the favorite or network entry of a file, 1 = load favorites and networks, 2 = load previews
    public final int mode;
    /**
     * Holds the explorer activity in modes 0 and 1, and in mode 2 an AtomicLong count of previews
     * loaded.
     */
    public final Object loadCount;
    /**
     * Holds the NetFolder[] in modes 0 and 1, and in mode 2 the list of requests a worker has
     * taken but not finished.
     */
    public Object loading;
    /**
     * Holds the file to look up in mode 0, the built FavoritesAdapter in mode 1, and in mode 2 a
     * count of requests dropped because their view had moved on.
     */
    public Object staleCount;
    /**
     * Holds the matching NetFolder in mode 0 (null if none), the network names in mode 1, and in
     * mode 2 a count of completed loads.
     */
    public Object completedCount;
    /**
     * Holds favorite paths in mode 0, favorite names in mode 1, and in mode 2 the queue of waiting
     * requests, which is also the lock.
     */
    public Object pending;
    /**
     * Holds the matching favorite path in mode 0 (null if none), favorite paths in mode 1, and in
     * mode 2 the total milliseconds spent in loadPreview.
     */
    public Serializable lastPath;

    public PreviewLoader(explorer explorer, ExplorerFile fileEntry) {
        this.mode = 0;
        this.loadCount = explorer;
        this.staleCount = fileEntry;
    }

    public PreviewLoader(explorer explorer) {
        this.mode = 1;
        this.loadCount = explorer;
    }

    public PreviewLoader() {
        this.mode = 2;
        this.pending = new ArrayList();
        this.loading = new ArrayList();
        this.lastPath = new AtomicLong();
        this.completedCount = new AtomicLong();
        this.staleCount = new AtomicLong();
        this.loadCount = new AtomicLong();
        // The mode 2 task starts itself, so enqueue can be called as soon as the constructor
        // returns.
        execute(new Void[0]);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0: {
                ExplorerFile file = (ExplorerFile) this.staleCount;
                explorer explorer = (explorer) this.loadCount;
                // Opens ExplorerDatabase with 1 to read favorite paths and with 2 to read network
                // folders, closing each before opening the next.
                ExplorerDatabase explorerDatabase = new ExplorerDatabase(explorer, 1);
                this.pending = explorerDatabase.getFavPaths();
                explorerDatabase.close();
                explorerDatabase = new ExplorerDatabase(explorer, 2);
                this.loading = explorerDatabase.getNets();
                explorerDatabase.close();
                for (NetFolder netFolder : (NetFolder[]) this.loading) {
                    // The first network folder whose file is the same as the target wins, and
                    // later ones are not checked.
                    if (!FileFactory.fromNet(netFolder).isSame(file)) continue;
                    this.completedCount = netFolder;
                    break;
                }
                String[] paths = (String[]) this.pending;
                int count = paths.length;
                for (int k = 0; k < count; ++k) {
                    String path = paths[k];
                    // The first favorite path matching the target is kept; both searches run, so a
                    // file can match in both.
                    if (!FileFactory.fromPath(path).isSame(file)) continue;
                    this.lastPath = path;
                    break;
                }
                return null;
            }
            case 1: {
                explorer explorer = (explorer) this.loadCount;
                ExplorerDatabase explorerDatabase = new ExplorerDatabase(explorer, 1);
                this.pending = explorerDatabase.getFavNames();
                this.lastPath = explorerDatabase.getFavPaths();
                explorerDatabase.close();
                explorerDatabase = new ExplorerDatabase(explorer, 2);
                this.completedCount = explorerDatabase.getNetNames();
                this.loading = explorerDatabase.getNets();
                explorerDatabase.close();
                // The adapter is built here off the UI thread and only attached to the grid in
                // onPostExecute.
                this.staleCount = new FavoritesAdapter(explorer, (String[]) this.pending, (String[]) this.lastPath, (String[]) this.completedCount, (NetFolder[]) this.loading, explorer.viewSettings.type);
                return null;
            }
            case 2: {
                int n = 2;
                Thread[] threadArray = new Thread[n];
                for (int i = 0; i < n; ++i) {
                    // Two extra threads are started, and the task thread then runs processQueue
                    // itself as a third consumer.
                    threadArray[i] = new Thread(new ReopenTreeAction(22, this), "preview-" + (i + 1));
                    threadArray[i].start();
                }
                this.processQueue();
                // Waits for both threads; an interrupted join is ignored and the loop moves on to
                // the next thread.
                for (int j = 0; j < 2; ++j) {
                    Thread thread = threadArray[j];
                    try {
                        thread.join();
                    }
                    catch (InterruptedException interruptedException) {
                    }
                }
                ArrayList arrayList = (ArrayList) this.pending;
                synchronized (arrayList) {
                    // Clears any requests still queued after all consumers have stopped, under the
                    // same lock enqueue uses.
                    arrayList.clear();
                }
                if (FileDetails.savedCount != 0) {
                    Context context = lib3c_root.getContext();
                    // The cache is trimmed only if FileDetails.savedCount is nonzero; the limit
                    // comes from a string preference, so a non-numeric value would throw
                    // NumberFormatException.
                    FileDetails.trimCache(Integer.parseInt(Prefs.getReader().getString(context.getString(R.string.PREFSKEY_EXPLORER_CACHE_SIZE), "104857600")));
                }
                return null;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object object) {
        switch (this.mode) {
            case 0: {
                Activity activity = (explorer) this.loadCount;
                if (activity.isFinishing()) return;
                String path = (String) this.lastPath;
                // A favorite path match takes precedence, and the network dialog is shown only
                // when no path matched.
                if (path != null) {
                    FavoriteDialog.show(activity, "", path, new ExplorerRefreshCallback((explorer) activity, 0));
                    return;
                }
                NetFolder netFolder = (NetFolder) this.completedCount;
                if (netFolder == null) return;
                // The dialog gets a copy of the network folder with its name set to null, leaving
                // the stored entry untouched.
                NetFolder netFolder2 = new NetFolder(netFolder);
                netFolder2.name = null;
                NetworkDialog.show(activity, null, netFolder2, new ExplorerRefreshCallback((explorer) activity, 1));
                return;
            }
            case 1: {
                explorer explorer = (explorer) this.loadCount;
                if (explorer.isFinishing()) return;
                explorer.swipeRefresh.setRefreshing(false);
                View view = explorer.findViewById(R.id.button_net);
                if (view != null) {
                    view.setEnabled(true);
                }
                if ((view = explorer.findViewById(R.id.button_favs)) != null) {
                    view.setEnabled(true);
                }
                explorer.updateNavButtons();
                ListAdapter listAdapter = explorer.gridView.getAdapter();
                // The old adapter is detached from the grid before being closed; a close failure
                // is only logged.
                explorer.gridView.setAdapter(null);
                if (listAdapter instanceof Closeable) {
                    try {
                        ((Closeable) listAdapter).close();
                    }
                    catch (Throwable throwable) {
                        Log.e("3c.explorer", "Failed to finalize details adapter", throwable);
                    }
                }
                int viewType = explorer.viewSettings.type;
                if (viewType == 1) {
                    if (DisplaySettings.isLargeScreen(explorer)) {
                        // In list view (type 1), a large screen in landscape gets 2 columns; every
                        // other case gets 1.
                        int columns = explorer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
                        explorer.gridView.setNumColumns(columns);
                    } else {
                        explorer.gridView.setNumColumns(1);
                    }
                } else if (viewType == 2) {
                    explorer.gridView.setNumColumns(GridView.AUTO_FIT);
                    // Converts the icon size from dp to pixels and adds 4; for example, 48 dp at
                    // density 2.0 gives 96 px and a column width of 100.
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DisplaySettings.getIconSize(explorer.getApplicationContext()), explorer.getResources().getDisplayMetrics());
                    explorer.gridView.setColumnWidth(width + 4);
                } else {
                    GridView gridView = explorer.gridView;
                    int columns = Integer.parseInt(Prefs.getReader().getString(explorer.getString(R.string.PREFSKEY_EXPLORER_COLUMNS), "2"));
                    // The column preference (default "2") is doubled in landscape on a large
                    // screen, so 2 becomes 4.
                    int factor = explorer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && DisplaySettings.isLargeScreen(explorer) ? 2 : 1;
                    gridView.setNumColumns(columns * factor);
                }
                explorer.gridView.setAdapter((FavoritesAdapter) this.staleCount);
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public void onProgressUpdate(Object... objectArray) {
        switch (this.mode) {
            case 2: {
                FileItemView itemView = (FileItemView) objectArray[0];
                Bitmap bitmap = (Bitmap) objectArray[1];
                ExplorerFile file = (ExplorerFile) objectArray[2];
                // The icon is set only if the view still shows this file and a bitmap was
                // produced; recycled views are left alone.
                if (itemView.getTag().equals(file) && bitmap != null) {
                    itemView.setIcon(bitmap);
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    public void enqueue(ExplorerFile file, FileItemView itemView) {
        // A null file is ignored.
        if (file == null) return;
        ArrayList pendingList = (ArrayList) this.pending;
        synchronized (pendingList) {
            // The pending list's lock also guards the loading list, so this scan cannot race with
            // processQueue or takeView.
            for (Object item : (ArrayList) this.loading) {
                PreviewRequest request = (PreviewRequest) item;
                if (!file.isSame(request.file)) continue;
                // already being loaded: deliver the result to the new view
                request.view = (LinearLayout) itemView;
                return;
            }
            Iterator iterator = pendingList.iterator();
            while (iterator.hasNext()) {
                PreviewRequest request = (PreviewRequest) iterator.next();
                // Drops any queued request for the same view or the same file, so each view and
                // file has at most one waiting request.
                if (request.view != itemView && !file.isSame(request.file)) continue;
                iterator.remove();
            }
            pendingList.add(new PreviewRequest(file, itemView));
            // Wakes one consumer blocked in the timed wait in processQueue.
            pendingList.notify();
            return;
        }
    }

    /**
     * Returns the request's view as it is at removal time, which may be a newer view assigned by
     * enqueue while the preview was loading.
     */
    public FileItemView takeView(PreviewRequest request) {
        synchronized ((ArrayList) this.pending) {
            ((ArrayList) this.loading).remove(request);
            return (FileItemView) request.view;
        }
    }

    public void processQueue() {
        while (!this.task.isCancelled()) {
            PreviewRequest request = null;
            ArrayList arrayList = (ArrayList) this.pending;
            synchronized (arrayList) {
                if (!arrayList.isEmpty()) {
                    // Takes from the end of the list, so the most recently enqueued request is
                    // served first.
                    request = (PreviewRequest) arrayList.remove(arrayList.size() - 1);
                    ((ArrayList) this.loading).add(request);
                } else {
                    ((ArrayList) this.loading).isEmpty();
                }
            }
            if (request == null) {
                // When idle, the cache is trimmed before waiting, using the same rule as the end
                // of doInBackground.
                if (FileDetails.savedCount != 0) {
                    Context context = lib3c_root.getContext();
                    FileDetails.trimCache(Integer.parseInt(Prefs.getReader().getString(context.getString(R.string.PREFSKEY_EXPLORER_CACHE_SIZE), "104857600")));
                }
                arrayList = (ArrayList) this.pending;
                synchronized (arrayList) {
                    if (!arrayList.isEmpty()) continue;
                    try {
                        // Waits at most 250 ms, so cancellation is checked again even if nothing
                        // is enqueued.
                        arrayList.wait(250L);
                    }
                    catch (InterruptedException interruptedException) {}
                    continue;
                }
            }
            ExplorerFile file = request.file;
            Object obj = ((FileItemView) request.view).getTag();
            // A view whose tag no longer equals the file has been reused, so the request is
            // counted as stale and dropped.
            if (!file.equals(obj)) {
                ((AtomicLong) this.staleCount).incrementAndGet();
                this.takeView(request);
                continue;
            }
            // Requests for anything that is not a regular file are dropped without loading.
            if (!((FileItem) file).isFile()) {
                this.takeView(request);
                continue;
            }
            request.preview = (FileDetails) FileEntry.fromFile(file);
            // With no cached entry, a placeholder with size -1 is created and stored in the cache
            // before loading.
            if (request.preview == null) {
                request.preview = new FileDetails();
                request.preview.size = -1L;
                FileEntry.cache.store(file, request.preview);
            }
            // obj is reused to hold the start time for measuring loadPreview.
            obj = new Date();
            request.preview.loadPreview(file, this);
            // On cancellation during a load, the thumbnail is discarded and the loop ends.
            if (this.task.isCancelled()) {
                request.preview.thumbnail = null;
                this.takeView(request);
                break;
            }
            Date date = new Date();
            ((AtomicLong) this.completedCount).incrementAndGet();
            ((AtomicLong) this.loadCount).incrementAndGet();
            ((AtomicLong) this.lastPath).addAndGet(date.getTime() - ((Date) obj).getTime());
            // Sends the view, thumbnail and file to onProgressUpdate, which checks the tag again
            // on the UI thread.
            this.publishProgress(this.takeView(request), request.preview.thumbnail, file);
        }
    }

}
