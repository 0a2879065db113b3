/*
 * List adapter that shows an explorer's visible folders followed by its visible files as preview
 * views. Thumbnails are taken from cached FileEntry data or queued on a lazily created
 * PreviewLoader. The explorer is held weakly, so once it is collected the adapter reports no rows
 * and returns empty views. stopLoading and close both cancel and drop the loader; getView creates
 * a new one on demand.
 */
package app.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ccc71.explorer.R;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import lib3c.app.explorer.explorer;
import lib3c.ui.browse.widgets.lib3c_browse_preview;

public final class FileListAdapter extends BaseAdapter implements Closeable, CloseableAdapter {
    /**
     * Weak reference, so the adapter does not keep the explorer alive; every method checks it for
     * null.
     */
    public final WeakReference<explorer> explorerRef;
    /**
     * Created lazily in getView and replaced when its state is 3; set to null by stopLoading and
     * close.
     */
    public PreviewLoader thumbnailLoader;
    public final boolean darkTheme;
    /**
     * Makes close run its work only once, even if called again from finalize.
     */
    public boolean closed = false;
    public final int viewMode;

    public FileListAdapter(explorer owner, int viewMode)
    {
        explorerRef = new WeakReference<>(owner);
        this.viewMode = viewMode;
        darkTheme = !Prefs.isLightTheme();
    }

    /**
     * Releases the retriever of each in-progress request and then calls notifyAll, both while
     * holding the pending lock, to wake any thread waiting on it. Only after that does it cancel
     * the loader and drop it, so the next getView starts a fresh one.
     */
    @Override
    public final void stopLoading() {
        PreviewLoader task = thumbnailLoader;
        if (task != null) {
            synchronized (task.pending) {
                for (PreviewRequest thread : (ArrayList<PreviewRequest>) task.loading) {
                    if (thread.preview != null) {
                        thread.preview.releaseRetriever();
                    }
                }
                task.pending.notifyAll();
            }
            task.cancel(true);
            thumbnailLoader = null;
        }
    }

    @Override
    public final int getCount() {
        // Row count is folders plus files; for example, 3 folders and 5 files give 8 rows.
        explorer host = explorerRef.get();
        if (host == null) {
            return 0;
        }
        return host.visibleFolders.size() + host.visibleFiles.size();
    }

    /**
     * Folders take positions 0 to folders-1 and files follow. With 3 folders, index 4 maps to
     * visibleFiles.get(1). Past the end, or with no explorer, the result is null.
     */
    @Override
    public final Object getItem(int index) {
        explorer host = explorerRef.get();
        if (host == null) {
            return null;
        }
        if (index < host.visibleFolders.size()) {
            return host.visibleFolders.get(index);
        }
        if (index - host.visibleFolders.size() < host.visibleFiles.size()) {
            return host.visibleFiles.get(index - host.visibleFolders.size());
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ExplorerFile entry;
        String entryName;
        explorer host = explorerRef.get();
        // With the explorer gone it still returns a view: a blank one when there is nothing to
        // recycle, otherwise the recycled one unchanged.
        if (host == null) {
            if (convertView == null && parent != null) {
                return new View(parent.getContext());
            }
            return convertView;
        }

        int iconResource = R.drawable.shortcut_folder;
        if (position < host.visibleFolders.size()) {
            entry = host.visibleFolders.get(position);
            // Row 0 is the parent link when hasParentEntry is set; it and null folder entries show
            // the up icon and "..".
            boolean isUpFolder = position == 0 && host.hasParentEntry;
            if (entry == null || isUpFolder) {
                iconResource = R.drawable.up_folder;
            }
            if (entry == null || (position == 0 && host.hasParentEntry)) {
                entryName = "..";
            } else {
                entryName = entry.getName();
            }
        } else if (position - host.visibleFolders.size() < host.visibleFiles.size()) {
            entry = host.visibleFiles.get(position - host.visibleFolders.size());
            if (entry != null) {
                iconResource = ((FileItem)entry).getIconResource(false);
            }
            if (entry != null) {
                entryName = entry.getName();
            } else {
                entryName = "...";
            }
        } else {
            // A position past both lists gets a null entry and the placeholder name.
            entry = null;
            entryName = "...";
        }

        lib3c_browse_preview viewItem = null;
        // Only a fresh view gets the icon and text size from the constructor. A recycled one only
        // has its name replaced; its icon is set below.
        if (convertView == null) {
            viewItem = new lib3c_browse_preview(host, iconResource, entryName, viewMode);
            viewItem.setTextSize(0.7f * host.textSize);
        } else {
            viewItem = (lib3c_browse_preview) convertView;
            viewItem.setFileName(entryName);
        }

        // Renamed entries show in italics; a non-null entry is assumed to be a FileItem.
        viewItem.setTextItalic(entry != null && ((FileItem)entry).isRenamed());
        // Stores the entry on the view so it can be read back from the view later.
        viewItem.setTag(entry);
        Bitmap thumbnail = null;
        lib3c.files.data.FileEntry data = lib3c.files.data.FileEntry.fromFile(entry);
        if (data != null) {
            thumbnail = data.thumbnail;
        }
        // A cached thumbnail is shown directly. Otherwise the type icon serves as a placeholder
        // while the entry and view are queued for loading.
        if (thumbnail != null) {
            viewItem.setIcon(thumbnail);
        } else {
            viewItem.setIcon(iconResource);
            // A loader in state 3 is not reused; a new one takes its place.
            if (thumbnailLoader == null || thumbnailLoader.state == 3) {
                thumbnailLoader = new PreviewLoader();
            }
            thumbnailLoader.enqueue(entry, viewItem);
        }

        // Selected entries get the selection shadow. Others get a drop shadow that matches the
        // theme read once in the constructor.
        if (host.selectedItems.contains(entry)) {
            viewItem.setBackground(AndroidVersion.getSelectedShadow());
        } else {
            // The dark theme uses the dark shadow, and the other theme the light one.
            int id = darkTheme ? R.drawable.drop_shadow_dark : R.drawable.drop_shadow_light;
            viewItem.setBackgroundResource(id);
        }
        return viewItem;
    }

    /**
     * Cancels the loader and marks the adapter closed. Unlike stopLoading, it does not release
     * retrievers or notify waiting threads.
     */
    @Override
    public final void close() {
        if (!closed) {
            closed = true;
            PreviewLoader loader = thumbnailLoader;
            if (loader != null) {
                loader.cancel(true);
                thumbnailLoader = null;
            }
        }
    }

    /**
     * Runs close when the adapter is finalized, in case it was never closed explicitly.
     */
    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        close();
    }
}
