package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import lib3c.ui.browse.widgets.lib3c_browse_item_tree;

/**
 * Loads the tree pane down to the fragment's current folder, opening every folder on the way
 * (with syncChildren the folder's own children are listed again), and shows the open part of the
 * tree as a flat list.
 */
public final class TreeLoadTask extends SizeTaskHolder<Void, Void, ArrayList<ProgressState>> {
    public final FileListFragment fragment;
    public final boolean syncChildren;
    public final int mode;

    public TreeLoadTask(FileListFragment fragment, boolean syncChildren, int mode) {
        this.fragment = fragment;
        this.syncChildren = syncChildren;
        this.mode = mode;
    }

    @Override
    public ArrayList<ProgressState> doInBackground(Void... params) {
        ExplorerFile target = fragment.currentDir;
        if (target == null) return null;
        ProgressState node = fragment.findNode(target);
        if (node != null) {
            if (syncChildren) node.children.clear();
            fragment.addChildren(node);
        }
        for (ExplorerFile f = target; f != null; f = f.getParent()) {
            ProgressState open = fragment.rootNode.find(f);
            if (open != null) open.expanded = true;
        }
        fragment.rootNode.expanded = true;
        ArrayList<ProgressState> rows = new ArrayList<>();
        addRows(fragment.rootNode, rows);
        return rows;
    }

    private static void addRows(ProgressState node, ArrayList<ProgressState> rows) {
        for (Object child : node.children) {
            rows.add((ProgressState) child);
            if (((ProgressState) child).expanded) addRows((ProgressState) child, rows);
        }
    }

    @Override
    public void onPostExecute(final ArrayList<ProgressState> rows) {
        if (rows == null || fragment.listView == null) return;
        fragment.listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                lib3c_browse_item_tree item = convertView instanceof lib3c_browse_item_tree ? (lib3c_browse_item_tree) convertView : new lib3c_browse_item_tree(parent.getContext());
                item.setFolderInfo(rows.get(position));
                return item;
            }
        });
    }
}
