/*
 * Builds a tree of folders under rootNode on demand and uses it to navigate a list view. Clicking
 * a row moves currentDir through navigateTo, which starts a TreeLoadTask, and then sends the host
 * explorer to the same folder. findNode finds a file's node by descending through its ancestors.
 * Where the path is not built yet, it lists folders with addChildren, which inserts them in name
 * order through insertSorted. showHidden, read in onCreate, decides whether hidden folders join
 * the tree.
 */
package app.util;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import lib3c.app.explorer.explorer;

public class FolderTreeFragment extends BaseListFragment {
    /**
     * Depth-0 node where every findNode search starts. Each child node gets its parent's depth
     * plus one.
     */
    public FolderTreeNode rootNode = new FolderTreeNode(0, FileFactory.fromPath(""));
    public ExplorerFile currentDir;
    public int dividerColor;
    public boolean showHidden;
    public TreeSeparatorTouch touchListener;
    public ActionListener host;

    /**
     * Keeps children ordered by Collations.NAME_ORDER. A null parent gives null. For example, inserting b
     * into [a, c] gives [a, b, c].
     */
    public static FolderTreeNode insertSorted(FolderTreeNode parentNode, ExplorerFile childFile) {
        if (parentNode == null) {
            return null;
        }
        ArrayList siblings = parentNode.children;
        String childPath = childFile.getPath();
        FolderTreeNode childNode = new FolderTreeNode(parentNode.depth + 1, childFile);
        int count = siblings.size();
        for (int index = 0; index < count; index++) {
            FolderTreeNode sibling = (FolderTreeNode) siblings.get(index);
            int diff = Collations.NAME_ORDER.compare(childPath, sibling.file.getPath());
            // An entry that compares equal is returned as it is, so no duplicate is inserted and
            // the new node is dropped.
            if (diff == 0) {
                return (FolderTreeNode) siblings.get(index);
            }
            if (diff < 0) {
                siblings.add(index, childNode);
                return childNode;
            }
        }
        siblings.add(childNode);
        return childNode;
    }

    @Override
    public final void onViewTagClick(View view) {
        FolderTreeNode node = (FolderTreeNode) view.getTag();
        if (node != null) {
            ExplorerFile targetDir = node.file;
            if (targetDir != null) {
                boolean differ;
                // Invalid targets and the folder already shown are ignored.
                if (targetDir.isValid()) {
                    differ = !targetDir.getPath().equals(this.currentDir.getPath());
                } else {
                    differ = false;
                }
                if (differ) {
                    navigateTo(targetDir, false);
                    // Runs after navigateTo, so currentDir already holds the target. The explorer
                    // is sent there only if it is not already showing that folder.
                    ActionListener host = this.host;
                    if (host != null) {
                        ExplorerFile targetDir2 = this.currentDir;
                        explorer explorer = host.explorer;
                        if (!explorer.currentFolder.isSame(targetDir2)) {
                            explorer.navigateTo(targetDir2, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists the folder's subfolders into the tree and returns how many qualified, including any
     * that already had a node. Nothing is listed, and 0 is returned, when the node is already
     * reachable from rootNode and has children. A null listing also gives 0, and a missing context
     * or file logs an error before returning 0.
     */
    public final int addChildren(FolderTreeNode parentNode) {
        int count;
        if (this.rootNode.find(parentNode.file) == null || parentNode.children.isEmpty()) {
            if (context != null) {
                ExplorerFile parent = parentNode.file;
                if (parent != null) {
                    ExplorerFile[] listing = ((FileItem) parent).listFiles(null);
                    if (listing == null) {
                        return 0;
                    }
                    count = 0;
                    for (ExplorerFile file : listing) {
                        FileItem item = (FileItem) file;
                        if (item.isFolder() && (this.showHidden || !item.isHidden())) {
                            insertSorted(parentNode, file);
                            count++;
                        }
                    }
                    return count;
                }
            }
            Log.e("3c.explorer", "Cannot add content for FI");
            return 0;
        }
        return 0;
    }

    /**
     * Returns the node for targetFile, building missing parts of the tree along the way, or null
     * once it runs out of folders to try. Each continue follows a step that either moved
     * currentNode deeper or added nodes.
     */
    public final FolderTreeNode findNode(ExplorerFile targetFile) {
        FolderTreeNode currentNode = this.rootNode;
        while (true) {
            ((FileItem) targetFile).getClass();
            // For an archive entry seen at the root, its node is placed under the node found for its
            // parent, or under the root if the parent does not exist.
            if (targetFile instanceof ArchiveEntryFile && currentNode.depth == 0) {
                ExplorerFile file = targetFile.getParent();
                if (!file.exists()) {
                    file = targetFile;
                }
                currentNode = insertSorted(file == targetFile ? currentNode : findNode(file), targetFile);
            }
            ExplorerFile file = currentNode.file;
            ArrayList childNodes = currentNode.children;
            if (file.isSame(targetFile)) {
                return currentNode;
            }
            int count = childNodes.size();
            boolean betterChild = false;

            // descend into the first child of the same kind that is an ancestor of the target
            for (int i = 0; i < count; i++) {
                FolderTreeNode childNode = (FolderTreeNode) childNodes.get(i);
                ExplorerFile childFile = childNode.file;
                if (!childFile.getClass().equals(targetFile.getClass())) {
                    continue;
                }
                if (targetFile.isSame(childFile)) {
                    return childNode;
                }
                // Walks up the target's parents; reaching null means this child is not an
                // ancestor. Example: for /a/b/c and a child /a, the walk stops at /a and the
                // search descends there.
                ExplorerFile ancestor = targetFile;
                while ((ancestor != null) && !ancestor.isSame(childFile)) {
                    ancestor = ancestor.getParent();
                }
                if (ancestor != null) {
                    betterChild = true;
                    currentNode = childNode;
                    break;
                }
            }

            file = currentNode.file;
            childNodes = currentNode.children;
            int depth = currentNode.depth;
            if (betterChild) {
                continue;
            }
            ((FileItem) file).getClass();
            // An archive folder is listed and searched again; if nothing was added, the search ends
            // with null.
            if (file instanceof ArchiveEntryFile) {
                if (addChildren(currentNode) != 0) {
                    continue;
                }
            } else {
                // At the root, or where children exist but none leads to the target, the walk up
                // from the target finds the ancestor just below the current folder. If none
                // matches, the walk ends at the topmost ancestor. A node for that ancestor is
                // listed and appended unsorted, and the search repeats. rootNode itself is used
                // when the ancestor is the root's own file object.
                if (depth == 0 || !childNodes.isEmpty()) {
                    ExplorerFile currentParent = targetFile;
                    while (currentParent.getParent() != null) {
                        if (currentParent.getParent().isSame(file)) {
                            break;
                        }
                        currentParent = currentParent.getParent();
                    }
                    FolderTreeNode parentNode = this.rootNode;
                    if (currentParent != parentNode.file) {
                        parentNode = new FolderTreeNode(depth + 1, currentParent);
                    }
                    addChildren(parentNode);
                    childNodes.add(parentNode);
                    continue;
                }
                // A folder with no children is listed first. If it yields no subfolders, a node
                // for the target is appended directly, and the search still ends with null.
                if (addChildren(currentNode) != 0) {
                    continue;
                }
                childNodes.add(new FolderTreeNode(depth + 1, targetFile));
            }
            return null;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the accent color's RGB and masks alpha with 0x50, so 0xFF3366CC becomes 0x503366CC.
        this.dividerColor = Prefs.getAccentColor() & 0x50ffffff;
        // addChildren skips hidden folders unless this is set.
        this.showHidden = DisplaySettings.isShowHidden(context);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // ensureList runs before each listView access. The list drops its dividers (null drawable,
        // zero height) and takes the touch listener and the long-click selector.
        ensureList();
        this.listView.setDivider(null);
        ensureList();
        this.listView.setDividerHeight(0);
        ensureList();
        this.listView.setOnTouchListener(this.touchListener);
        ensureList();
        this.listView.setOnItemLongClickListener(new LongClickSelector(0));
    }

    /**
     * Does nothing when the target is already the current folder. Otherwise it records the target
     * and starts a TreeLoadTask with the given syncChildren flag.
     */
    public final void navigateTo(ExplorerFile targetDir, boolean syncChildren) {
        ExplorerFile oldDir = this.currentDir;
        if (oldDir != null && oldDir.isSame(targetDir)) {
            return;
        }
        this.currentDir = targetDir;
        new TreeLoadTask(this, syncChildren, 1).execute(new Void[0]);
    }
}
