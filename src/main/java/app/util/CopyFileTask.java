/*
 * Copies or moves a list of files into a destination folder in the background, with progress and
 * conflict prompts. doInBackground rejects a destination equal to the source folder; for a move it
 * renames entries one by one and, after the first failed rename, copies the rest recursively and
 * deletes their sources. On a conflict the worker calls requestUserInput and polls the answered
 * flag before reading answer, while showUserPrompt builds the dialog. success, pathError and
 * failed carry the outcome to showResult.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ccc71.explorer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import lib3c.lib3c_root;
import lib3c.ui.progress.lib3c_ui_progress;

final public class CopyFileTask extends BackgroundTask
{
    /**
     * Parent folder of the first source entry, compared with targetPath, the destination's
     * absolute path.
     */
    public String sourcePath;
    public String targetPath;
    /**
     * Starts true; a cancel noticed by a loop, a path error or any failed item clears it before
     * showResult reads it.
     */
    public boolean success = true;
    /**
     * Set only when source and destination resolve to the same folder; showResult then shows the
     * path-error message.
     */
    public boolean pathError = false;
    /**
     * The caller's list itself, not a copy: the copy phase removes renamed entries from it and
     * appends folder contents to it.
     */
    public final ArrayList<ExplorerFile>   entries_src;
    public final ExplorerFile      entry_dst;
    /**
     * False means move: rename first, then copy and delete whatever could not be renamed.
     */
    public final boolean                   copyOnly;
    public final FileChangeListener listener;
    /**
     * Source entries judged not copied; its size is the count shown in the failure toast.
     */
    public final ArrayList<ExplorerFile> failed = new ArrayList<>();

    public CopyFileTask(Activity activity, String taskName, ArrayList<ExplorerFile> entries_src, ExplorerFile entry_dst, boolean copyOnly, FileChangeListener listener) {
        super(activity, taskName, R.drawable.share);
        this.entries_src = entries_src;
        this.entry_dst = entry_dst;
        this.copyOnly = copyOnly;
        this.listener = listener;
    }

    /**
     * Reporting here as well means the listener also gets onTaskFinished and a toast when the task
     * is cancelled.
     */
    @Override
    public final void onCancelled() {
        super.onCancelled();
        showResult();
    }
    
    @Override
    public final void onPostExecute(Object o) {
        showResult();
        super.dismissProgress();
    }

    @Override
    public final void doInBackground() {
        // An empty selection returns with success still true, so showResult reports success.
        if (entries_src.isEmpty()) {
            return;
        }

        // First file
        ExplorerFile      entry_test = entries_src.get(0);
        // The first entry's parent is taken as the base folder for all entries; entries whose path
        // does not start with it are neither renamed nor copied.
        sourcePath = entry_test.getParent().getAbsolutePath();                  // get base src dir
        targetPath = entry_dst.getAbsolutePath();
        boolean cannotWrite = sourcePath.equals(targetPath);
        String sourceTest = sourcePath;
        String targetTest = targetPath;
        // When a storage-access document is found for a path, its URI string replaces the path for
        // the same-folder comparison below.
        SafDocument sourceDoc = FileUtils.findSafDocument(context, sourcePath);
        if (sourceDoc != null) {
            sourceTest = sourceDoc.getUri().toString();
        }
        SafDocument targetDoc = FileUtils.findSafDocument(context, targetPath);
        if (targetDoc != null) {
            targetTest = targetDoc.getUri().toString();
        }
        if (sourceTest == null) {
            sourceTest = sourcePath;
        }
        if (targetTest == null) {
            targetTest = targetPath;
        }
        // Both strings are URL-decoded as UTF-8 so an escaped URI and its plain form compare
        // equal, e.g. %2F matches /; UTF-8 is always supported, so the catch blocks do not run in
        // practice.
        try {
            sourceTest = URLDecoder.decode(sourceTest, StandardCharsets.UTF_8.name());
        }
        catch (UnsupportedEncodingException e) {
        }
        try {
            targetTest = URLDecoder.decode(targetTest, StandardCharsets.UTF_8.name());
        }
        catch (UnsupportedEncodingException e) {
        }
        if (sourceTest.equals(targetTest)) {
            cannotWrite = true;
        }
        
        // A same-folder request fails before any file is touched, and pathError selects the
        // dedicated message.
        if (cannotWrite) {
            success = false;
            pathError = true;
            return;
        }

        Context   ctx = activity.getApplicationContext();


        // All files
        ArrayList<ExplorerFile>   list_delete = new ArrayList<>();
        ArrayList<ExplorerFile>   list_copied = new ArrayList<>();
        byte[]                  buffer = new byte[1024 * 1024];        // 1MB buffer size
        
        if (entries_src.isEmpty()) {
            success = false;
            return;
        }
        
        // base_src_len cuts the common prefix off each source path; e.g. base /sdcard/a and entry
        // /sdcard/a/x/y.txt leave /x/y.txt, which is appended to the destination folder.
        String base_src = entries_src.get(0).getParent().getPath();
        int base_src_len = base_src.length();
        String base_dst = entry_dst.getAbsolutePath();
        if (base_src.equals(base_dst)) {
            success = false;
            return;
        }
        
        // keep the destination's permissions and owner, then open it up for writing
        String[] ownerInfo = null;
        // Only for local destinations that are not SAF documents; the owner info saved here drives
        // the restore at the end, and ownerInfo stays null otherwise, which skips that restore.
        if (entry_dst.isLocal() && !(entry_dst instanceof SafDocumentFile)) {
            ownerInfo = FileUtils.getOwnerInfo(FileFactory.fromPath(base_dst));
            lib3c_root.chmod(lib3c_root.rootGranted, false, "777", base_dst);
        }

        // try to move files by renaming them first
        boolean copied = true;
        boolean renameFailed = false;
        ArrayList<ExplorerFile> moved = new ArrayList<>();
        // Rename phase: each successful moveTo is recorded in moved and reported to the listener
        // as a (source, destination) pair.
        if (! copyOnly) {
            int nb = entries_src.size();
            
            // The first failed rename ends this loop, and the items not yet moved then go through
            // the copy path below.
            for (int i = 0; i < nb && !renameFailed; i++) {
                // Cancelling here leaves renameFailed false, so the copy phase is skipped and the
                // delete step below runs zero times.
                if (task.isCancelled()) {
                    success = false;
                    break;
                }

                ExplorerFile      fe = entries_src.get(i);
                // Progress here is given in KiB (length/1024) with progressKind 3, the same
                // pairing the copy loop uses for large files.
                progressKind = 3;
                setProgressItem((int) (fe.length()/1024), fe.getDisplayName(), 0);
                setProgressCount(nb, i);
                
                String path = fe.getPath();
                if (path.startsWith(base_src)) {
                    // get dst path
                    ExplorerFile dfe = PathUtils.getChild(base_dst, path.substring(base_src_len));
                    boolean renamed = fe.moveTo(dfe);
                    renameFailed = !renamed;
                    if (renamed) moved.add(fe);
                    if (renamed && listener != null) {
                        listener.onFilesChanged(true, new Object[]{fe, dfe});
                    }
                }
            }
        }

        // copy files (and delete the sources when moving); items already moved are not copied again
        if (copyOnly || renameFailed) {
            // removeAll matches by equals, so entries already renamed are not copied again.
            entries_src.removeAll(moved);
            // build complete list (recursive)
            for (int i = 0; i < entries_src.size(); i++) {
                // add the children of directory entries
                FileItem src = (FileItem) entries_src.get(i);
                if (src.isFolder()) {
                    // A null listing adds nothing, while the folder itself remains in the list.
                    ExplorerFile[] list = src.listFiles(null);
                    if (list != null) {
                        Collections.addAll(entries_src, list);
                    }
                }
            }
            
            int nb = entries_src.size();
            for (int i = 0; i < nb; i++) {
                if (task.isCancelled()) {
                    success = false;
                    break;
                }

                // get destination name
                ExplorerFile srcEntryIt = entries_src.get(i);
                
                // Files over 1 MiB report progress in KiB with kind 3, smaller ones in bytes with
                // kind 2; e.g. 5 MiB gives 5120, 500 KiB gives 512000.
                if (srcEntryIt.length() > 1024 * 1024) {
                    progressKind = 3;
                    setProgressItem((int) (srcEntryIt.length()/1024), srcEntryIt.getDisplayName(), 0);
                }
                else {
                    progressKind = 2;
                    setProgressItem((int) srcEntryIt.length(), srcEntryIt.getDisplayName(), 0);
                }
                setProgressCount(nb, i);

                String fn = srcEntryIt.getPath();
                
                if (fn.startsWith(base_src)) {
                    // get dst path
                    FileItem dstItem = FileFactory.fromPath(PathUtils.combinePath(base_dst, fn.substring(base_src_len)));
                    ExplorerFile dfe = dstItem;
                    
                    // The shell fallback below runs only when this parent is missing,
                    // makeDirectory fails, and either the path needs no root or a root chmod 777
                    // of the destination path fails; it then creates and opens up the parent
                    // through a shell command.
                    ExplorerFile dir = dfe.getParent();
                    // Make dst directory if needed
                    if (!dir.exists() && !((FileItem) dir).makeDirectory(true)
                            && (!lib3c_root.needsRoot(dfe.getPath()) || !lib3c_root.chmod(true, false, "777", dfe.getPath()))) {
                        String parentName = dir.getPath();
                        parentName = AndroidVersion.escapeProperty(parentName);
                        String cmds = "mkdir " + parentName + "\nchmod 777 " + parentName + "\n";
                        new ShellCommand(cmds).execute(15 * 1000);
                    }

                    // ask the user before overwriting an existing destination file
                    if (!dstItem.isFolder() && dfe.exists()) {
                        // skipAll and overwriteAll are static on ArchiveWriter, so an "all" choice
                        // applies to every later conflict without asking again.
                        if (ArchiveWriter.skipAll) {
                            continue;
                        }
                        if (!ArchiveWriter.overwriteAll) {
                            // answered is cleared before asking so the wait below cannot see a
                            // stale answer from an earlier conflict.
                            answered = false;
                            if (showProgress) {
                                // wait up to 500ms for the progress dialog to appear
                                int delay = 10;
                                while (lib3c_ui_progress.instances.isEmpty() && delay > 0) {
                                    delay--;
                                    SystemClock.sleep(50);
                                }
                            }

                            requestUserInput(3, dfe);
                            // The worker polls every 100 ms with no timeout; answer null skips
                            // this item, otherwise the returned entry becomes the destination and
                            // its existing file is deleted first.
                            while (!answered) {
                                SystemClock.sleep(100);
                            }
                            dfe = (ExplorerFile) answer;

                            // Checked straight after the prompt so a cancel during it stops the
                            // loop before the copy.
                            if (task.isCancelled()) {
                                success = false;
                                break;
                            }
                            if (dfe == null) {
                                continue; // Copy next item
                            }
                            if (!dfe.delete()) {
                                Log.w("files.ui", "Could not delete destination file!");
                            }
                        }
                    }
                    
                    // copy file
                    copied = ArchiveWriter.copy(ctx, srcEntryIt, dfe, this, buffer) & copied;

                    // remember items copied directly into the destination folder
                    if (dfe.getParent().isSame(entry_dst)) {
                        // Only entries placed directly in the destination folder are tracked,
                        // since the permission restore touches just these and the folder itself.
                        list_copied.add(dfe);
                    }

                    if (task.isCancelled()) {
                        success = false;
                        break;
                    }

                    // Verification: a folder or a same-length file counts as copied and resets
                    // copied to true; a length mismatch fails the item, except a zero-length
                    // source on a SpecialFileSystem, which leaves copied as it was.
                    if (dfe.exists()) {
                        if (((FileItem) dfe).isFolder() || (dfe.length() == srcEntryIt.length())) {
                            if (listener != null) {
                                listener.onFilesChanged(true, new Object[]{dfe});
                            }
                            copied = true;
                        }
                        else if (!(srcEntryIt.getFileSystem() instanceof SpecialFileSystem) || (srcEntryIt.length() != 0)) {
                            Log.w("files.ui", "Failed to copy (different sizes) " + srcEntryIt.getDisplayName() + " / " + dfe.length() + " vs " + srcEntryIt.length());
                            copied = false;
                        }
                    }
                    else {
                        Log.w("files.ui", "Failed to copy " + srcEntryIt.getDisplayName());
                        copied = false;
                    }

                    // When moving, a verified local file is deleted now; folders, non-local
                    // sources and files whose delete failed are queued at the front of
                    // list_delete. Prepending reverses the flattened order, so each folder is
                    // deleted after what it holds.
                    if (!copyOnly && copied) {
                        if (srcEntryIt.isLocal() && !((FileItem) srcEntryIt).isFolder()) {
                            if (!srcEntryIt.delete()) {
                                Log.w("files.ui", "Failed to delete file " + srcEntryIt.getDisplayName());
                                list_delete.add(0, srcEntryIt);
                            }
                            else if (listener != null) {
                                // we really deleted the file
                                listener.onFilesChanged(true, new Object[]{srcEntryIt, dfe});
                            }
                        }
                        else {
                            list_delete.add(0, srcEntryIt);
                        }
                    }
                }

                // Records the entry when the current value of copied is false.
                if (! copied) {
                    failed.add(srcEntryIt);
                }
            }
        }

        // move: delete source (not after a cancel: a folder's content may not be copied yet)
        int nb = task.isCancelled() ? 0 : list_delete.size();
        // A failed delete is retried through the root helper; the listener hears about the entry
        // either way.
        for (int i = 0; i < nb; i++) {
            ExplorerFile fe = list_delete.get(i);
            if (!fe.delete()) {
                lib3c_root.delete(fe.getPath(), false);
            }
            if (listener != null) {
                listener.onFilesChanged(true, new Object[]{fe});
            }
        }

        // restore the destination's original permissions and owner
        if (ownerInfo != null && ownerInfo[0] != null) {
            // ownerInfo[0] is the saved mode text and [1], [2] go to chown; a parsed mode of 0
            // skips both chmod and chown.
            int modeBits = FileUtils.parseMode(ownerInfo[0]);
            if (modeBits != 0) {
                String mode = String.valueOf(modeBits);
                lib3c_root.chmod(lib3c_root.isRootAvailable(), false, mode, base_dst);
                lib3c_root.chown(lib3c_root.isRootAvailable(), false, ownerInfo[1], ownerInfo[2], base_dst);
                int nbCopied = list_copied.size();
                for (int i = 0; i < nbCopied; i++) {
                    // base_dst is reused as the loop variable; it is not read after this loop.
                    base_dst = list_copied.get(i).getPath();
                    lib3c_root.chmod(lib3c_root.isRootAvailable(), false, mode, base_dst);
                    lib3c_root.chown(lib3c_root.isRootAvailable(), false, ownerInfo[1], ownerInfo[2], base_dst);
                }
            }
        }

        // Every item counts: one failure, recorded in failed, fails the task; so does a cancel.
        success = success && copied && failed.isEmpty();
    }
    
    /**
     * Builds a non-cancelable dialog naming the conflicting entry. ConfirmCopyClickListener gets
     * code 0 for yes, 1 for yes to all and 2 for no to all; DialogButtonClickListener gets 0 for
     * no and 1 for abort; rename has its own listener.
     */
    @Override
    public final void showUserPrompt(Activity activity, final Object o) {
        final ExplorerFile ref_item = (ExplorerFile) o;

        LayoutInflater  inflater = activity.getLayoutInflater();
        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.at_explorer_confirm_copy, null, false);

        ((TextView) layout.findViewById(R.id.info_name)).setText(ref_item.getName());
    
        AlertBuilder builder = new AlertBuilder(activity);
        builder.setView(layout);
        builder.setCancelable(false);
    
        final AlertDialog dialog = builder.show(false, null);
    
        ((Button)layout.findViewById(R.id.button_yes))
            .setOnClickListener(new ConfirmCopyClickListener(this, dialog, ref_item, 0));
        ((Button)layout.findViewById(R.id.button_yes_all))
            .setOnClickListener(new ConfirmCopyClickListener(this, dialog, ref_item, 1));
        ((Button)layout.findViewById(R.id.button_no_all))
            .setOnClickListener(new ConfirmCopyClickListener(this, dialog, ref_item, 2));
        ((Button)layout.findViewById(R.id.button_rename))
            .setOnClickListener(new RenameClickListener(this, activity, ref_item, dialog));
        ((Button)layout.findViewById(R.id.button_no))
            .setOnClickListener(new DialogButtonClickListener(this, dialog, 0));
        ((Button)layout.findViewById(R.id.button_abort))
            .setOnClickListener(new DialogButtonClickListener(this, dialog, 1));
    }

    /**
     * Notifies the listener first, then shows one toast in priority order: cancelled, success,
     * path error, item failures with their count, generic failure; e.g. 3 failed items fill
     * text_op_failed_on with 3.
     */
    public final void showResult() {
        if (listener != null) {
            listener.onTaskFinished(success);
        }
        if (task.isCancelled()) {
            ToastUtil.show(context, R.string.text_op_interrupted);
        }
        else if (success) {
            ToastUtil.show(context, R.string.text_op_success);
        }
        else if (pathError) {
            ToastUtil.show(context, R.string.text_op_path_error);
        }
        else if (!failed.isEmpty()) {
            Resources r;
            r = context.getResources();
            Toast.makeText(context, r.getString(R.string.text_op_failed_on, failed.size()), Toast.LENGTH_SHORT).show();
        }
        else {
            ToastUtil.show(context, R.string.text_op_failed);
        }
    }
}
