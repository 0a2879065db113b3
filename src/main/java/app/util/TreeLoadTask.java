package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import ccc71.explorer.R;

import lib3c.ui.browse.widgets.lib3c_browse_item_tree;

/**
 * Loads the tree pane down to the fragment's current folder, opening every folder on the way
 * (with syncChildren the folder's own children are listed again), and shows the open part of the
 * tree as a flat list.
 */
public final class TreeLoadTask extends AppAsyncTask<Void, Void, ArrayList<FolderTreeNode>> {
    public final FolderTreeFragment fragment;
    public final boolean syncChildren;
    public final int mode;

    public TreeLoadTask(FolderTreeFragment fragment, boolean syncChildren, int mode) {
        this.fragment = fragment;
        this.syncChildren = syncChildren;
        this.mode = mode;
    }

    @Override
    public ArrayList<FolderTreeNode> doInBackground(Void... params) {
        ExplorerFile target = fragment.currentDir;
        if (target == null) return null;
        FolderTreeNode node = fragment.findNode(target);
        if (node != null) {
            if (syncChildren) node.children.clear();
            fragment.addChildren(node);
        }
        fragment.rootNode.expanded = true;
        expand(fragment.rootNode, target);
        ArrayList<FolderTreeNode> rows = new ArrayList<>();
        addRows(fragment.rootNode, rows);
        return rows;
    }

    /**
     * Opens every node on the way to the target. Walked from the root, since find would stop at
     * the root node for "/" (its "" path compares the same).
     */
    private static void expand(FolderTreeNode node, ExplorerFile target) {
        for (FolderTreeNode child : node.children) {
            for (ExplorerFile f = target; f != null; f = f.getParent()) {
                if (f.isSame(child.file)) {
                    child.expanded = true;
                    expand(child, target);
                    break;
                }
            }
        }
    }

    private static void addRows(FolderTreeNode node, ArrayList<FolderTreeNode> rows) {
        for (Object child : node.children) {
            rows.add((FolderTreeNode) child);
            if (((FolderTreeNode) child).expanded) addRows((FolderTreeNode) child, rows);
        }
    }

    @Override
    public void onPostExecute(final ArrayList<FolderTreeNode> rows) {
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
                lib3c_browse_item_tree item = convertView instanceof lib3c_browse_item_tree ? (lib3c_browse_item_tree) convertView : new lib3c_browse_item_tree(parent.getContext(), R.drawable.shortcut_folder, "", 0);
                item.setFolderInfo(rows.get(position));
                return item;
            }
        });
    }
}
