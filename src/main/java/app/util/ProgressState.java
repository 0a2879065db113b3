package app.util;

import java.util.ArrayList;

/**
 * Node of the folder tree: its file, depth below the root, shown name and child nodes.
 */
public final class ProgressState {
    public final int depth;
    public final ExplorerFile file;
    public final String name;
    public final ArrayList<ProgressState> children = new ArrayList<>();
    public boolean expanded;

    public ProgressState(int depth, ExplorerFile file) {
        this.depth = depth;
        this.file = file;
        this.name = file.getName();
    }

    /**
     * The node of target in this subtree, or null.
     */
    public final ProgressState find(ExplorerFile target) {
        if (file.isSame(target)) {
            return this;
        }
        for (ProgressState child : children) {
            ProgressState found = child.find(target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
