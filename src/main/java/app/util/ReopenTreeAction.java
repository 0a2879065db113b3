package app.util;

import lib3c.app.explorer.explorer;

/**
 * Mode 17: shows the explorer's current folder in its folder tree. Mode 22: a preview worker
 * thread serving the PreviewLoader queue.
 */
public final class ReopenTreeAction implements Runnable {
    public final int mode;
    public final Object target;

    public ReopenTreeAction(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        if (mode == 17) {
            explorer activity = (explorer) target;
            if (activity.treeFragment != null && activity.currentFolder != null) {
                activity.treeFragment.navigateTo(activity.currentFolder, true);
            }
        } else {
            ((PreviewLoader) target).processQueue();
        }
    }
}
