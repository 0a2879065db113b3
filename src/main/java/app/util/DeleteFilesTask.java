/*
 * Deletes a chosen list of explorer entries on a background thread, then reports the outcome and
 * rebuilds the folder tree. doInBackground first extends the request's own file list in place with
 * the children of real folders. If root access is granted it opens the current folder's mode,
 * deletes entries from last to first while publishing progress, restores the mode and builds a
 * RefreshTask. onPostExecute then shows a toast chosen from cancellation and allSucceeded, resets
 * the tree fragment's root and re-opens its directory. allSucceeded is the state shared between
 * the delete loop and the toast.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import ccc71.explorer.R;

import java.util.ArrayList;
import java.util.Collections;

import lib3c.app.explorer.explorer;
import lib3c.lib3c_root;

public final class DeleteFilesTask extends BackgroundTask {

    /**
     * Folder the owner showed when the task was built; showResultToast compares it with the
     * owner's folder at the end, so loading is only finished if the user is still in that folder.
     */
    public final ExplorerFile currentFolder;
    /**
     * Starts true and is ANDed with each entry's delete result, so a single failure switches the
     * toast to failure and triggers a folder-access request.
     */
    public boolean allSucceeded = true;
    public final DeleteRequest request;

    public DeleteFilesTask(DeleteRequest request, Object owner, String message) {
        super(owner, message, R.drawable.clear);
        currentFolder = ((explorer) request.owner).currentFolder;
        this.request = request;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs after the background work: the toast is shown first, then the tree is rebuilt, and the
     * progress display is dismissed last.
     */
    @Override
    public final void onPostExecute(Object o) {
        Void result = (Void) o;
        showResultToast();
        explorer taskOwner = (explorer) request.owner;

        if (!taskOwner.isFinishing()) {
            FolderTreeFragment browserFragment = taskOwner.treeFragment;

            if (browserFragment != null) {
                // The tree gets a fresh root node, and currentDir is cleared before navigateTo is
                // called with the saved entry, so that directory is opened again from the new
                // root.
                browserFragment.rootNode = new FolderTreeNode(0, FileFactory.fromPath(""));
                ExplorerFile currentEntry = browserFragment.currentDir;
                browserFragment.currentDir = null;
                browserFragment.navigateTo(currentEntry, false);
            }
        }
        super.dismissProgress();
    }

    @Override
    public final void doInBackground() {
        ArrayList filesToDelete = (ArrayList) request.files;
        explorer owner = (explorer) request.owner;
        // build delete list: real (non-linked) folders add their children
        for (int cursor = 0; cursor < filesToDelete.size(); ++cursor) {
            // A cancel during list building returns before any permission change or deletion.
            if (task.isCancelled()) {
                return;
            }

            final ExplorerFile fileEntry = (ExplorerFile) filesToDelete.get(cursor);

            // A folder counts as real when its real path equals its absolute path; linked folders
            // stay single entries. The size is re-read on every pass, so appended children are
            // visited and expanded too, giving a breadth-first list in which each parent comes
            // before its descendants.
            if (fileEntry.isFolder() && fileEntry.getRealPath().equals(fileEntry.getAbsolutePath())) {
                ExplorerFile[] children = fileEntry.listFiles(null);

                if (children != null) {
                    Collections.addAll(filesToDelete, children);
                }
            }
        }

        String[] state = null;
        // Root is decided from the first entry, so the list must hold at least one; an empty list
        // makes get(0) throw IndexOutOfBoundsException. When root is granted, the folder's owner
        // info is saved and its mode set to 777 until the loop ends.
        if (explorer.acquireRootAccess((ExplorerFile) filesToDelete.get(0))) {
            state = FileUtils.getOwnerInfo(owner.currentFolder);
            lib3c_root.chmod(true, false, "777",
                    owner.currentFolder.getPath());
        }

        final int deleteCount = filesToDelete.size();

        // delete in reverse order so children go before their folders
        int n = deleteCount - 1;
        while (n >= 0) {
            if (task.isCancelled()) {
                break;
            }
            ExplorerFile file = (ExplorerFile) filesToDelete.get(n);
            // Progress carries the total, the name and a 1-based count: with 5 entries, n = 4
            // publishes 1 and n = 0 publishes 5.
            publishProgress(deleteCount, file.getName(), deleteCount - n);
            // Root is also acquired and released around each single delete, independent of the
            // folder-wide grant above.
            explorer.acquireRootAccess(file);
            final boolean fileDeleted = FileUtils.deleteRecursively(file);

            if (fileDeleted) {
                owner.folderList.remove(file);
                owner.fileList.remove(file);
            }
            explorer.releaseRootAccess(file);
            // In a search view the shown results list also holds the entry, so a deleted entry is
            // removed from it too.
            if (fileDeleted && owner.currentFolder.getPath().startsWith("/search:")) {
                owner.currentFiles.remove(file);
            }
            // Called for every entry, whether or not its delete succeeded.
            explorer.deleteFile(owner, file);
            allSucceeded &= fileDeleted;
            --n;
        }

        if (state != null) {
            // The saved mode comes from the first owner-info field and is applied only when the
            // earlier chmod ran.
            lib3c_root.chmod(true, false, String.valueOf(FileUtils.parseMode(state[0])), owner.currentFolder.getPath());
        }

        explorer.releaseRootAccess((ExplorerFile) filesToDelete.get(0));
        new RefreshTask(owner, 0);
    }

    @Override
    public final void showUserPrompt(final Activity context, final Object message) {
        String linkedBackupMessage = (String) message;
        Context ctxt = (explorer) request.owner;
        String text = ctxt.getString(R.string.text_remove_linked_backup);

        if (linkedBackupMessage != null) {
            text = text + "\n" + linkedBackupMessage;
        }
        AlertBuilder builder = new AlertBuilder(context);
        builder.setCancelable(false);
        builder.setMessage(text);
        builder.setPositiveButton(
                R.string.text_yes, new DialogClickListener(this, 0));
        builder.setNeutralButton(R.string.text_all,
                new DialogClickListener(this, 1));
        builder.setNegativeButton(
                R.string.text_no, new DialogClickListener(this, 2));
        builder.show();
    }

    public final void showResultToast() {
        explorer owner = (explorer) request.owner;
        // Cancellation takes precedence over allSucceeded; on failure the owner is also asked to
        // request access to the current folder.
        if (task.isCancelled()) {
            ToastUtil.show(owner, R.string.text_op_interrupted);
        } else if (allSucceeded) {
            ToastUtil.show(owner, R.string.text_op_success);

        } else {
            ToastUtil.show(owner, R.string.text_op_failed);

            AccessRequests.requestFolderAccess(owner, owner.currentFolder.getPath());
        }

        if (!owner.isFinishing() && currentFolder.isSame(owner.currentFolder)) {
            owner.finishLoading(null, false);
        }
    }
}
