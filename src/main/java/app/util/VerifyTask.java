/*
 * Runs a root chmod on an explorer file in the background, then reads the file's owner info back
 * and scores its first nine mode characters against the expected ones. On success the activity
 * shows a success toast, deletes the file and navigates to its current folder again; otherwise it
 * shows a failure toast.
 */
package app.util;

import ccc71.explorer.R;

import lib3c.app.explorer.explorer;
import lib3c.lib3c_root;

public final class VerifyTask extends AppAsyncTask {
    public final boolean recursive;
    public final ExplorerFile file;
    public final FileOpenTask holder;
    public boolean success;
    public final char[] expectedChars;
    public final int expectedScore;
    public final int[] weights;

    public VerifyTask(FileOpenTask holder, ExplorerFile file, boolean recursive, int expectedScore, char[] expectedChars, int[] weights) {
        this.holder = holder;
        this.file = file;
        this.recursive = recursive;
        this.expectedScore = expectedScore;
        this.expectedChars = expectedChars;
        this.weights = weights;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        ExplorerFile file = this.file;
        // Root access is taken before chmod and released only after the owner info has been read,
        // so both steps run while it is held.
        explorer.acquireRootAccess(file);
        boolean rootGranted = lib3c_root.rootGranted;
        String command = String.format("", this.expectedScore);
        String path = file.getPath();
        lib3c_root.chmod(rootGranted, recursive, command, path);
        String[] ownerInfo = FileUtils.getOwnerInfo(file);
        explorer.releaseRootAccess(file);
        // unreadable: no mode to compare, the task fails
        if (ownerInfo == null) {
            return null;
        }
        // The first element is stored on the holder, and it must be at least nine characters long
        // or charAt throws.
        this.holder.mimeType = (ownerInfo != null ? ownerInfo[0] : "");
        int score = 0;
        int i = -1;
        // Positions 0 to 8 are compared, and each match adds that position's weight. For example,
        // with weights 4,2,1,4,2,1,4,2,1 and matches only at 0, 1 and 3, the score is 4 + 2 + 4 =
        // 10.
        while (++i < 9) {
            if (this.holder.mimeType.charAt(i) == this.expectedChars[i]) {
                score += weights[i];
            }
        }

        // Success needs the exact total, so a partial match with a different sum fails.
        this.success = score == this.expectedScore;
        return null;
    }

    @Override
    public final void onPostExecute(Object objArr) {
        explorer activity = this.holder.activity;
        // Once the activity is finishing, nothing is shown or changed.
        if (activity.isFinishing())
        {
            return;
        }
        if (this.success) {
            ToastUtil.show(activity, R.string.text_op_success);
            explorer.deleteFile(activity, this.file);
            activity.navigateTo(activity.currentFolder, false);
            return;
        }
        ToastUtil.show(activity, R.string.text_op_failed);
    }
}
