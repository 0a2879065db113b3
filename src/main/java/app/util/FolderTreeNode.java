package app.util;

import java.util.ArrayList;

/**
 * Node of the folder tree: its file, depth below the root, shown name and child nodes.
 */
public final class FolderTreeNode {
    public final int depth;
    public final ExplorerFile file;
    public final String name;
    public final ArrayList<FolderTreeNode> children = new ArrayList<>();
    public boolean expanded;

    public FolderTreeNode(int depth, ExplorerFile file) {
        this.depth = depth;
        this.file = file;
        this.name = file.getName();
    }

    /**
     * The node of target in this subtree, or null.
     */
    public final FolderTreeNode find(ExplorerFile target) {
        if (file.isSame(target)) {
            return this;
        }
        for (FolderTreeNode child : children) {
            FolderTreeNode found = child.find(target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
