/*
 * Sets an SELinux context label on a file, or restores its default context, on a background
 * thread, with root access held around the work. In recursive mode it walks the whole folder tree
 * first. Afterwards the label of the starting file is read again to decide which result toast to
 * show.
 */
package app.util;

import android.app.Activity;

import ccc71.explorer.R;

import java.util.ArrayList;
import java.util.Collections;

import lib3c.app.explorer.explorer;
import lib3c.lib3c_root;

public final class SelinuxContextTask extends AppAsyncTask {
    public final int action;
    public boolean contextApplied = false;
    public final boolean recursive;
    public final PermissionDialogTask request;
    public final ExplorerFile source;

    public SelinuxContextTask(PermissionDialogTask request, ExplorerFile source, boolean recursive, int action) {
        this.request = request;
        this.source = source;
        this.recursive = recursive;
        this.action = action;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        ExplorerFile source = this.source;
        // Root access must be held before any context call and is released only after all of them
        // have run.
        explorer.acquireRootAccess(source);
        boolean recursive = this.recursive;
        int action = this.action;
        PermissionDialogTask request = this.request;
        if (recursive) {
            // This works as a FIFO queue, so the tree is walked breadth-first without recursion.
            // Each entry's children are queued before the entry itself is handled.
            ArrayList pending = new ArrayList<>();
            pending.add(source);
            while (pending.size() != 0) {
                FileItem fileItem = (FileItem) pending.remove(0);
                if (fileItem.isDir()) {
                    ExplorerFile[] children = fileItem.listFiles(null);
                    // A null listing (for example an unreadable folder) just adds no children and
                    // does not stop the walk.
                    if (children != null) {
                        Collections.addAll(pending, children);
                    }
                }
                // Action 0 restores the default context; any other value applies
                // request.contextLabel.
                if (action == 0) {
                    lib3c_root.restoreContext(fileItem.getPath());
                    continue;
                }
                lib3c_root.setContext(request.contextLabel, fileItem.getPath(), true);
            }
        } else if (action == 0) {
            lib3c_root.restoreContext(source.getPath());
        } else {
            lib3c_root.setContext(request.contextLabel, source.getPath(), false);
        }
        explorer.releaseRootAccess(source);
        // Only the starting file's label is checked, so a recursive run counts as applied even if
        // a child failed.
        String label = FileUtils.getContextLabel(source);
        if (label != null && label.equals(request.contextLabel)) {
            this.contextApplied = true;
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        Activity activity = this.request.explorer;
        // If the activity is already closing, no toast is shown.
        if (activity.isFinishing()) {
            return;
        }
        // A restore (action 0) is always reported as a success, because its resulting label is
        // never checked.
        if (this.contextApplied || this.action == 0) {
            ToastUtil.show(activity, R.string.text_op_success);
        } else {
            ToastUtil.show(activity, R.string.text_op_failed);
        }
    }
}
