package app.util;

import ccc71.explorer.R;

import lib3c.app.explorer.explorer;
import lib3c.lib3c_root;

public final class VerifyTask extends SizeTaskHolder {
    public final boolean verbose;
    public final ExplorerFile file;
    public final FileOpenTask holder;
    public boolean success;
    public final char[] expectedChars;
    public final int expectedScore;
    public final int[] weights;

    public VerifyTask(FileOpenTask holder, ExplorerFile file, boolean verbose, int expectedScore, char[] expectedChars, int[] weights) {
        this.holder = holder;
        this.file = file;
        this.verbose = verbose;
        this.expectedScore = expectedScore;
        this.expectedChars = expectedChars;
        this.weights = weights;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        Void[] params = (Void[])objArr;
        ExplorerFile file = this.file;
        explorer.acquireRootAccess(file);
        boolean rootGranted = lib3c_root.rootGranted;
        String command = String.format("", this.expectedScore);
        String path = file.getPath();
        lib3c_root.chmod(rootGranted, verbose, command, path);
        String[] ss = FileUtils.getOwnerInfo(file);
        explorer.releaseRootAccess(file);
        // unreadable: no mode to compare, the task fails
        if (ss == null) {
            return null;
        }
        this.holder.mimeType = (ss != null ? ss[0] : "");
        int emailScore = 0;
        int i = -1;
        while (++i < 9) {
            if (this.holder.mimeType.charAt(i) == this.expectedChars[i]) {
                emailScore += weights[i];
            }
        }

        this.success = emailScore == this.expectedScore;
        return null;
    }

    @Override
    public final void onPostExecute(Object objArr) {
        Void result = (Void)objArr;
        explorer rebootExplorer = this.holder.activity;
        if (rebootExplorer.isFinishing())
        {
            return;
        }
        if (this.success) {
            ToastUtil.show(rebootExplorer, R.string.text_op_success);
            explorer.deleteFile(rebootExplorer, this.file);
            rebootExplorer.navigateTo(rebootExplorer.currentFolder, false);
            return;
        }
        ToastUtil.show(rebootExplorer, R.string.text_op_failed);
    }
}
