package app.util;

import lib3c.app.explorer.explorer;

/**
 * Finds a folder to show, then opens it. Mode 1: the explorer's start path (home page when
 * unset). Mode 2: the archive file of an ExplorerFileTask, browsed as zip, tar or gzip by its
 * mime type.
 */
public final class FallbackTask extends AppAsyncTask {
    public final int mode;
    public final Object owner;
    public ExplorerFile target;

    public FallbackTask(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        if (mode == 1) {
            String path = ((explorer) owner).startPath;
            target = FileFactory.fromPath(path != null ? path : "/home:");
        } else {
            ExplorerFileTask task = (ExplorerFileTask) owner;
            String mimeType = (String) task.arg;
            String kind = mimeType.contains("gzip") ? "gzip" : mimeType.contains("zip") ? "zip" : "tar";
            target = FileFactory.fromPath(kind + "://" + ((ExplorerFile) task.result).getPath());
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        explorer explorer = mode == 1 ? (explorer) owner : (explorer) ((ExplorerFileTask) owner).activity;
        if (!explorer.isFinishing()) {
            explorer.navigateTo(target, true);
        }
    }
}
