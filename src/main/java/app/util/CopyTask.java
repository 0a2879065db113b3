/*
 * Copies the file into the cache on a background thread, between acquireRootAccess and
 * releaseRootAccess on the source, then on the main thread dismisses the progress and hands the
 * copy on or reports failure.
 */
package app.util;

import lib3c.app.explorer.explorer;

/**
 * Copies one file into the app cache first, then hands the copy on: mode 0 returns it to the
 * picking app, mode 1 sends it.
 */
public final class CopyTask extends BackgroundTask {
    public final explorer explorer;
    public final ExplorerFile file;
    public final int mode;
    public FileItem copy;

    public CopyTask(Object owner, explorer explorer, String title, ExplorerFile file, int mode) {
        super(owner, title, 0);
        this.explorer = explorer;
        this.file = file;
        this.mode = mode;
    }

    @Override
    public void doInBackground() {
        explorer.acquireRootAccess(file);
        copy = explorer.copyToCache(explorer, file, this);
        explorer.releaseRootAccess(file);
    }

    @Override
    public void onPostExecute(Object result) {
        dismissProgress();
        if (explorer.isFinishing()) return;
        // A null copy means copyToCache produced nothing, so the user only gets a failure toast.
        if (copy == null) {
            ToastUtil.show(explorer, ccc71.explorer.R.string.text_op_failed);
        } else if (mode == 0) {
            // The dialog gets the source path, while OpenCallback carries the cached copy.
            new PathOpenDialog(explorer, file.getPath(), new OpenCallback(explorer, copy));
        } else {
            SendHelper.sendUri(explorer, lib3c.files.file_provider.getRemoteUri(explorer, copy), null);
        }
    }
}
