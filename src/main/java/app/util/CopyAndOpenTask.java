package app.util;

import lib3c.app.explorer.explorer;
import lib3c.files.file_provider;

/**
 * Opens a file that has no URI another app could read: it is copied into the app cache first and
 * the copy is opened with the type the opening task found.
 */
public final class CopyAndOpenTask extends BackgroundTask {
    public final ExplorerFileTask request;
    public final explorer explorer;
    public FileItem copy;

    public CopyAndOpenTask(ExplorerFileTask request, explorer explorer, String title) {
        super(explorer, title, 0);
        this.request = request;
        this.explorer = explorer;
    }

    @Override
    public void doInBackground() {
        ExplorerFile file = (ExplorerFile) request.result;
        explorer.acquireRootAccess(file);
        copy = explorer.copyToCache(explorer, file, this);
        explorer.releaseRootAccess(file);
    }

    @Override
    public void onPostExecute(Object result) {
        dismissProgress();
        if (explorer.isFinishing()) return;
        if (copy == null) {
            ToastUtil.show(explorer, ccc71.explorer.R.string.text_op_failed);
        } else {
            explorer.openFile(explorer, copy, file_provider.getRemoteUri(explorer, copy), (String) request.arg, request.success);
        }
    }
}
