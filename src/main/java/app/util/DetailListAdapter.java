/*
 * Adapter over the explorer's visibleFolders and visibleFiles, reached through a weak reference so
 * a gone activity yields zero rows. getView fills a recycled row at once from cached FileEntry
 * details or from the file, then queues missing icons to a PreviewLoader and missing details to a
 * DetailsLoader, whose results reach a row only while its tag still holds the same file.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ccc71.explorer.R;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import lib3c.app.explorer.explorer;
import lib3c.files.data.FileEntry;
import lib3c.ui.browse.widgets.lib3c_browse_detailed;

/**
 * Details view: one lib3c_browse_detailed row per folder, then per file, in the explorer's
 * visible lists. Owner and permissions come from the details cache.
 */
public final class DetailListAdapter extends BaseAdapter implements Closeable, CloseableAdapter {
    /**
     * Weak, so the adapter does not keep a finished explorer alive; each method handles a cleared
     * reference.
     */
    public final WeakReference<explorer> explorerRef;
    public final boolean isLocal;
    public final DetailSortOrder sortOrder;
    public final boolean lightTheme;
    public PreviewLoader iconLoader;
    public DetailsLoader detailsLoader;

    public DetailListAdapter(explorer activity, boolean isLocal, DetailSortOrder sortOrder) {
        this.explorerRef = new WeakReference<>(activity);
        this.isLocal = isLocal;
        this.sortOrder = sortOrder;
        // Read once; rows keep this theme's background until a new adapter is built.
        this.lightTheme = Prefs.isLightTheme();
    }

    @Override
    public void stopLoading() {
        if (iconLoader != null) {
            iconLoader.cancel(true);
            iconLoader = null;
        }
    }

    @Override
    public void close() {
        stopLoading();
        if (detailsLoader != null) {
            detailsLoader.cancel(true);
            detailsLoader = null;
        }
    }

    @Override
    public int getCount() {
        explorer activity = explorerRef.get();
        return activity == null ? 0 : activity.visibleFolders.size() + activity.visibleFiles.size();
    }

    @Override
    public Object getItem(int position) {
        explorer activity = explorerRef.get();
        if (activity == null) {
            return null;
        }
        int folders = activity.visibleFolders.size();
        if (position < folders) {
            return activity.visibleFolders.get(position);
        }
        // Positions past both lists give null; e.g. with 2 folders and 3 files, position 4 is
        // visibleFiles[2] and 5 is null.
        return position - folders < activity.visibleFiles.size() ? activity.visibleFiles.get(position - folders) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        explorer activity = explorerRef.get();
        if (activity == null) {
            // With the explorer gone, a recycled view is returned as is, else a blank View, or
            // null when there is no parent either.
            return convertView == null && parent != null ? new View(parent.getContext()) : convertView;
        }
        ExplorerFile file = (ExplorerFile) getItem(position);
        boolean folder = position < activity.visibleFolders.size();
        // A folder row is the up entry when its item is null or, with hasParentEntry, at position
        // 0; a null item among files instead shows "..." with the folder icon.
        boolean up = folder && (file == null || (position == 0 && activity.hasParentEntry));
        int icon = up ? R.drawable.up_folder : (folder || file == null ? R.drawable.shortcut_folder : ((FileItem) file).getIconResource(false));

        lib3c_browse_detailed row;
        if (convertView == null) {
            row = new lib3c_browse_detailed(activity);
            row.setTextSize(activity.textSize);
        } else {
            row = (lib3c_browse_detailed) convertView;
        }
        row.setTag(file);
        row.setFileName(up ? ".." : file == null ? "..." : file.getName());
        row.setTextItalic(file != null && ((FileItem) file).isRenamed());
        FileEntry details = FileEntry.fromFile(file);
        if (details != null && details.thumbnail != null) {
            row.setIcon(details.thumbnail);
        } else {
            row.setIcon(icon);
            // A loader whose state is 3 is replaced; otherwise the row joins the current loader's
            // queue.
            if (iconLoader == null || iconLoader.state == 3) {
                iconLoader = new PreviewLoader();
            }
            iconLoader.enqueue(file, row);
        }

        // A file's details (owner and permissions too) come from the details loader; until then it
        // shows its own length and date. A folder shows its date only.
        boolean loaded = details != null && details.size != -1;
        if (up || file == null) {
            row.setSize(-3);
            row.setModified(0);
        } else {
            // -2 for a folder without loaded details and -3 for up or placeholder rows are
            // sentinels handed to setSize.
            row.setSize(loaded ? details.size : folder ? -2 : file.length());
            row.setModified(loaded && details.lastModified != 0 ? details.lastModified : file.lastModified());
            if (!loaded && !folder) {
                // While the loader still runs, later rows join its queue, so one background task
                // serves many rows.
                if (detailsLoader == null || !detailsLoader.enqueue(file, row)) {
                    detailsLoader = new DetailsLoader();
                    detailsLoader.enqueue(file, row);
                    detailsLoader.execute();
                }
            }
        }
        row.row.getChildAt(0).setVisibility(View.GONE);
        showOwner(row, details);

        // Both branches reset the background, so a recycled row never keeps another row's
        // selection look.
        if (activity.selectedItems.contains(file)) {
            row.setBackground(AndroidVersion.getSelectedShadow());
        } else {
            row.setBackgroundResource(lightTheme ? R.drawable.drop_shadow_light : R.drawable.drop_shadow_dark);
        }
        return row;
    }

    /**
     * Permissions text comes from details.name and owner from details.path; when details are
     * missing or not local, nothing on the row is cleared.
     */
    public void showOwner(lib3c_browse_detailed row, FileEntry details) {
        if (isLocal && details != null && details.name != null && !details.name.isEmpty()) {
            row.setPermissions(details.name);
            row.setOwner(details.path);
        }
    }

    /**
     * Loads the details of the queued file rows (FileDetails.loadDetails: size, date, owner and
     * permissions) one after the other, and shows them on rows still showing the same file.
     */
    public final class DetailsLoader extends AppAsyncTask<Void, Object, Void> {
        public final ArrayList<Object[]> queue = new ArrayList<>();
        /**
         * Set by the worker under the queue lock when the queue is empty, so enqueue can never add
         * a row after the worker stopped looking.
         */
        public boolean done;

        // false once the loader has run out of work: the caller starts a new one.
        public boolean enqueue(ExplorerFile file, lib3c_browse_detailed row) {
            synchronized (queue) {
                if (done) return false;
                queue.add(new Object[]{file, row});
                return true;
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            // Rows are served oldest first, and a cancel is noticed only between items.
            while (!task.isCancelled()) {
                Object[] item;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        done = true;
                        return null;
                    }
                    item = queue.remove(0);
                }
                FileEntry details = FileDetails.loadDetails((ExplorerFile) item[0], false, this);
                if (details != null) publishProgress(item[0], item[1], details);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            lib3c_browse_detailed row = (lib3c_browse_detailed) values[1];
            FileEntry details = (FileEntry) values[2];
            // The row may have been recycled for another file since it was queued; the tag check
            // keeps stale details off it.
            if (values[0].equals(row.getTag())) {
                row.setSize(details.size);
                // A zero date keeps the date getView already showed.
                if (details.lastModified != 0) row.setModified(details.lastModified);
                showOwner(row, details);
            }
        }
    }
}
