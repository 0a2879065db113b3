/*
 * The constructor lays the home entries out in parallel arrays indexed by position: indexes below
 * favCount are favourites built from their paths, and the rest are network shares built from their
 * NetFolder. getView only reads these arrays, so no storage is touched on the UI thread. The
 * explorer is held through a weak reference, so the adapter does not keep a closed explorer alive.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ccc71.explorer.R;

import java.lang.ref.WeakReference;

import lib3c.app.explorer.explorer;
import lib3c.app.explorer.widgets.home_browse_item;

/**
 * Home page: the favorites, then the network shares. Built off the UI thread, so the files and
 * the space of local favorites and network shares are looked up here once.
 */
public final class FavoritesAdapter extends BaseAdapter {
    public final WeakReference<explorer> explorerRef;
    public final int viewMode;
    public final int favCount;
    public final String[] names;
    public final String[] paths;
    public final ExplorerFile[] files;
    public final long[] used;
    public final long[] free;

    public FavoritesAdapter(explorer activity, String[] favNames, String[] favPaths, String[] netNames, NetFolder[] nets, int viewMode) {
        this.explorerRef = new WeakReference<>(activity);
        this.viewMode = viewMode;
        this.favCount = favNames.length;
        // Two favourites and one share give count 3: positions 0 and 1 use favNames and favPaths,
        // and position 2 uses netNames[0] and nets[0].
        int count = favCount + netNames.length;
        names = new String[count];
        paths = new String[count];
        files = new ExplorerFile[count];
        used = new long[count];
        free = new long[count];
        for (int i = 0; i < count; i++) {
            ExplorerFile file;
            if (i < favCount) {
                names[i] = favNames[i];
                file = FileFactory.fromPath(favPaths[i]);
                paths[i] = favPaths[i];
            } else {
                names[i] = netNames[i - favCount];
                NetFolder nf = nets[i - favCount];
                file = FileFactory.fromNet(nf);
                // Share types with no file class yet are shown by their server and path.
                paths[i] = file != null ? file.getDisplayPath() : (nf.server != null ? nf.server : "") + "/" + (nf.path != null ? nf.path : "");
            }
            files[i] = file;
            // Space is read only for local or network files; other entries and null files keep 0
            // used and 0 free.
            if (file != null && (file.isLocal() || file.isNetwork())) {
                used[i] = file.getUsedSpace();
                free[i] = file.getFreeSpace();
            }
        }
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        explorer activity = explorerRef.get();
        // Once the explorer is gone, a blank view is returned instead of a row; with no view to
        // reuse and no parent, the result is null.
        if (activity == null) {
            return convertView == null && parent != null ? new View(parent.getContext()) : convertView;
        }
        // A recycled home_browse_item is filled again; any other view is replaced by a new one.
        home_browse_item item = convertView instanceof home_browse_item ? (home_browse_item) convertView : new home_browse_item(activity, viewMode);
        item.setTag(files[position]);
        // Favourites and shares differ only by their icon, chosen by comparing the position with
        // favCount.
        item.setIcon(position < favCount ? R.drawable.shortcut_folder : R.drawable.shortcut_net);
        item.setName(names[position]);
        item.setPath(paths[position]);
        item.setUsedFree(used[position], free[position]);
        return item;
    }
}
