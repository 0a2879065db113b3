package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ccc71.explorer.R;

import java.io.Closeable;
import java.lang.ref.WeakReference;

import lib3c.app.explorer.explorer;
import lib3c.files.data.FileEntry;
import lib3c.ui.browse.widgets.lib3c_browse_detailed;

/**
 * Details view: one lib3c_browse_detailed row per folder, then per file, in the explorer's
 * visible lists. Owner and permissions come from the details cache.
 */
public final class DetailListAdapter extends BaseAdapter implements Closeable, CloseableAdapter {
    public final WeakReference<explorer> explorerRef;
    public final boolean isLocal;
    public final DetailStyles style;
    public final boolean lightTheme;
    public PreviewLoader iconLoader;

    public DetailListAdapter(explorer activity, boolean isLocal, DetailStyles style) {
        this.explorerRef = new WeakReference<>(activity);
        this.isLocal = isLocal;
        this.style = style;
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
            return convertView == null && parent != null ? new View(parent.getContext()) : convertView;
        }
        ExplorerFile file = (ExplorerFile) getItem(position);
        boolean folder = position < activity.visibleFolders.size();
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
            if (iconLoader == null || iconLoader.state == 3) {
                iconLoader = new PreviewLoader();
            }
            iconLoader.enqueue(file, row);
        }

        if (up || file == null || style == DetailStyles.NAME_ONLY) {
            row.setSize(-3);
            row.setModified(0);
        } else if (details != null) {
            row.setSize(details.size);
            row.setModified(details.lastModified);
        } else {
            row.setSize(folder ? -2 : file.length());
            row.setModified(file.lastModified());
        }
        if (style == DetailStyles.FULL && isLocal && details != null && details.name != null && !details.name.isEmpty()) {
            row.setPermissions(details.name);
            row.setOwner(details.path);
        }

        if (activity.selectedItems.contains(file)) {
            row.setBackground(AndroidVersion.getSelectedShadow());
        } else {
            row.setBackgroundResource(lightTheme ? R.drawable.drop_shadow_light : R.drawable.drop_shadow_dark);
        }
        return row;
    }
}
