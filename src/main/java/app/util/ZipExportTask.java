/*
 * Runs one of three jobs in the background, chosen by the mode its constructor sets: mode 0 packs
 * the explorer's selected files into a .zip in the current folder, mode 1 builds two temporary
 * archives of app data and wraps them into a backup written to a document Uri, and any other mode
 * tests whether a network folder can be reached. source, target and argument hold different types
 * per mode and are cast back in each callback, so all three callbacks must agree on the mode.
 * succeeded is written in doInBackground and read in onPostExecute to pick the success or failure
 * message.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import ccc71.explorer.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lib3c.app.explorer.explorer;
import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public final class ZipExportTask extends BackgroundTask {

    /**
     * Mode 1 takes its value from the first archive write and ANDs in the later ones; mode 2
     * starts false and takes the result of canAccess.
     */
    public boolean succeeded;
    /**
     * onPreExecute special-cases only 2, while doInBackground and onPostExecute treat every value
     * other than 0 and 1 as the network test.
     */
    public final int mode;
    /**
     * Mode 0: the destination zip file, set in doInBackground; mode 1: the local settings
     * fragment; mode 2: the NetFolder.
     */
    public Object source;
    /**
     * Mode 0: the click listener holding the selection; mode 1: the help fragment; mode 2: the
     * input dialog.
     */
    public final Object target;
    /**
     * Mode 0: the zip path String built in doInBackground; mode 1: the destination Uri; mode 2:
     * the Activity.
     */
    public Object argument;

    /**
     * Mode 0: succeeded starts true and is cleared when writing the zip throws or a file's read fails.
     */
    public ZipExportTask(ZipClickListener listener, Object callback, String name) {
        super(callback, name, R.drawable.shortcut_zip);
        mode = 0;
        target = listener;
        succeeded = true;
    }

    /**
     * Mode 1 leaves succeeded at false until doInBackground assigns it.
     */
    public ZipExportTask(lib3c_help_fragment fragment, lib3c_ui_settings remote_settings_fragment, lib3c_ui_settings local_settings_fragment, Uri uri) {
        super(remote_settings_fragment, R.string.exporting_settings, R.drawable.shortcut_backups, false, false);
        mode = 1;
        target = fragment;
        source = local_settings_fragment;
        argument = uri;
    }

    public ZipExportTask(Object callback, NetFolder folder, Activity activity, AlertDialog input_dialog) {
        super(callback, R.string.button_test, R.drawable.loading, true, true);
        mode = 2;
        source = folder;
        target = input_dialog;
        argument = activity;
        succeeded = false;
    }

    @Override
    public void onPreExecute() {
        switch (mode) {
            case 2: {
                super.onPreExecute();
                Activity activity = (Activity) argument;
                ToastUtil.show(activity.getApplicationContext(), R.string.text_op_interrupted);
                AlertDialog input_dialog = (AlertDialog) target;
                // The dialog's three buttons stay disabled while the test runs and are enabled
                // again in onPostExecute.
                input_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                input_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                input_dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
                break;
            }
            default: {
                super.onPreExecute();
                break;
            }
        }
    }

    @Override
    public final void doInBackground() {
        switch (mode) {
            case 0: {
                ZipClickListener listener = (ZipClickListener) target;
                ArrayList<ExplorerFile> files = listener.files;
                explorer explorer = listener.explorer;

                // Build zip path name from user input
                argument = PathUtils.combinePath(explorer.currentFolder.getPath(), listener.input.getText().toString());
                // Locale.US keeps this case-insensitive check the same in any locale; "Notes.ZIP"
                // stays as typed while "notes" becomes "notes.zip".
                if (!((String) argument).toLowerCase(Locale.US).endsWith(".zip"))
                    argument = (String) argument + ".zip";
                source = FileFactory.fromPath((String) argument);
                // The bound is re-read on each pass, so children appended to the shared selection
                // list are visited too and nested folders are expanded level by level; selecting
                // folder A holding B/ and c.txt yields A, B, c.txt, then B's children.
                for (int l = 0; l < files.size(); l++) {
                    FileItem file = (FileItem) files.get(l);
                    // A folder is expanded only when its absolute and real paths are equal; other
                    // folders stay in the list as a single folder entry.
                    if (!file.isFolder() || !file.getAbsolutePath().equals(file.getRealPath())) continue;
                    ExplorerFile[] children = file.listFiles(null);
                    if (children != null) {
                        files.addAll(Arrays.asList(children));
                    }
                }

                ZipOutputStream zos = null;
                InputStream in = null;

                try {
                    zos = new ZipOutputStream(new BufferedOutputStream(((FileItem) source).openOutputStream()));

                    // Create a buffer for reading the files
                    byte[] buffer = new byte[1048576];
                    int read;
                    long count;

                    // Compress the files
                    for (int i = 0, foldercount = explorer.currentFolder.getRealPath().length() + 1, filecount = files.size(); i < filecount; i++) {
                        FileItem file = (FileItem) files.get(i);

                        ExplorerFile fop;
                        if (!file.isFolder()) {
                            long length = file.length();
                            setProgressItem(100, file.getDisplayName(), 0);
                            setProgressCount(filecount, i);
                            InputStream input = file.openStream();

                            // A file with no direct stream is copied to cache and the copy is read
                            // instead; the copy is listed in explorer.tempFiles and deleted once
                            // written. If the copy or its opening fails, the file is logged and
                            // left out without clearing succeeded.
                            if (input == null) {
                                fop = explorer.copyToCache(explorer, file, null);
                                explorer.tempFiles.add(fop); // mark as temp file
                            } else {
                                fop = file;
                            }
                            if (fop != null) {
                                // For a direct file the stream already opened above is reused
                                // rather than opened a second time.
                                try {
                                    in = new BufferedInputStream(fop == file ? input : fop.openStream());
                                } catch (Exception e) {
                                    Log.e("3c.explorer", "Failed to zip file " + file.getDisplayName());
                                    continue;
                                }
                            } else {
                                Log.e("3c.explorer", "Failed to copy to temp file " + file.getDisplayName());
                                continue;
                            }

                            // Add ZIP entry to output stream and strip base path name
                            String zipped = file.getRealPath().substring(foldercount);
                            ZipEntry zipEntry = new ZipEntry(zipped);
                            zos.putNextEntry(zipEntry);

                            // Transfer bytes from the file to the ZIP file
                            count = 0;
                            try {
                                while ((read = in.read(buffer, 0, 1048576)) != -1) {
                                    count += read;
                                    zos.write(buffer, 0, read);
                                    // Files over 1 MiB report progress in KiB with progressKind 3,
                                    // smaller ones in bytes with kind 2; a 5242880-byte file shows
                                    // a maximum of 5120.
                                    if (length > 1048576L) {
                                        progressKind = 3;
                                        setProgressItem((int) (length / 1024), file.getDisplayName(), (int) (count / 1024));
                                    } else {
                                        progressKind = 2;
                                        setProgressItem((int) length, file.getDisplayName(), (int) count);
                                    }
                                }
                            } catch (IOException e) {
                                // A read or write error marks the export failed but still closes
                                // the entry and moves on to the next file, so the archive keeps
                                // whatever part of this file was written.
                                Log.e("3c.explorer", "Failed to zip " + file.getDisplayName());
                                succeeded = false;
                            }

                            // Complete the entry
                            zos.closeEntry();
                            // in is cleared so the finally block does not close it a second time.
                            in.close();
                            in = null;
                            if (fop != file) {
                                fop.delete(); // delete temp file
                            }
                        } else {
                            // add a folder
                            String zipped = file.getRealPath().substring(foldercount) + "/";
                            // The trailing "/" marks a directory entry in the ZIP format; it
                            // carries no data, so the entry is closed straight away.
                            ZipEntry zipEntry = new ZipEntry(zipped);
                            zos.putNextEntry(zipEntry);
                            // Complete the entry
                            zos.closeEntry();
                        }
                    }
                } catch (Exception e) {
                    // Any other exception, such as failing to open the output or putNextEntry
                    // throwing on an entry name already written, ends the loop and skips all
                    // remaining files.
                    Log.e("3c.explorer", "Can't zip content to " + argument, e);
                    succeeded = false;
                } finally {
                    // Both streams are closed with close errors ignored; closing the
                    // ZipOutputStream is what writes the archive's central directory.
                    try {
                        if (in != null) in.close();
                    } catch (Exception ignored) {
                    }
                    try {
                        if (zos != null) zos.close();
                    } catch (Exception ignored) {
                    }
                }
                explorer.deleteFile(explorer, FileFactory.fromPath((String) argument));

                new RefreshTask(explorer, 0);
                break;
            }

            case 1: {
                Uri uri = (Uri) argument;
                lib3c_ui_settings local_settings_fragment = (lib3c_ui_settings) source;

                Context context = local_settings_fragment.getApplicationContext();

                // create temporary file to store data on
                ExplorerFile zip_int = PathUtils.getChild(context.getExternalFilesDir("").getPath(), "toolbox_internal.zip");

                // Step 1: create toolbox_internal.zip in external files folder
                ArchiveBuilder archive_int = new ArchiveBuilder(zip_int);
                // package own private folder
                ExplorerFile self_folder = FileFactory.fromPath(context.getApplicationInfo().dataDir).resolve();
                // ignore some of the static cache folders
                archive_int.include(self_folder);
                // Six subfolders, cache, binaries, code_cache, files, app_textures and
                // app_webview, are left out of the private-data archive.
                archive_int.exclude(FileFactory.fromPath(PathUtils.combinePath(self_folder.getPath(), "cache")));
                archive_int.exclude(FileFactory.fromPath(PathUtils.combinePath(self_folder.getPath(), "binaries")));
                archive_int.exclude(FileFactory.fromPath(PathUtils.combinePath(self_folder.getPath(), "code_cache")));
                archive_int.exclude(FileFactory.fromPath(PathUtils.combinePath(self_folder.getPath(), "files")));
                archive_int.exclude(FileFactory.fromPath(PathUtils.combinePath(self_folder.getPath(), "app_textures")));
                archive_int.exclude(FileFactory.fromPath(PathUtils.combinePath(self_folder.getPath(), "app_webview")));
                // Plain assignment here and &= in later steps, so the result is true only when
                // every archive write succeeds.
                succeeded = ArchiveWriter.write(context, archive_int, this);

                // export widgets also
                AndroidVersion.getAppSettings().exportWidgets(context);

                // create temporary file to store data on
                ExplorerFile zip_data = PathUtils.getChild(context.getExternalFilesDir("").getPath(), "toolbox_data.zip");

                // Step 2: create toolbox_data.zip in external files folder
                ArchiveBuilder archive_data = new ArchiveBuilder(zip_data);
                // package data folder
                ExplorerFile parent = FileFactory.fromPath(PathUtils.combinePath(AppDirs.getDataRoot(context), context.getPackageName()));
                // This archive covers the app's folder under the data root, minus its cache and
                // files folders and a file with the temporary archive's own name.
                archive_data.include(parent);
                // ignore temporary data
                archive_data.exclude(FileFactory.fromPath(PathUtils.combinePath(parent.getPath(), "cache")));
                archive_data.exclude(FileFactory.fromPath(PathUtils.combinePath(parent.getPath(), "files")));
                archive_data.exclude(FileFactory.fromPath(PathUtils.combinePath(parent.getPath(), "toolbox_data.zip")));
                // append to succeeded
                succeeded &= ArchiveWriter.write(context, archive_data, this);

                // Step 3: wrap toolbox_*.zip into backup file on output stream
                try {
                    // The third archive is streamed into the Uri's output stream and holds the two
                    // temporary zips as its entries.
                    OutputStream os = local_settings_fragment.getContentResolver().openOutputStream(uri);
                    SafDocument document = new SafDocument(null);
                    document.context = local_settings_fragment;
                    document.uri = uri;
                    SafDocumentFile listener = new SafDocumentFile(document);
                    ArchiveBuilder main_archive = new ArchiveBuilder(16, false);
                    main_archive.includes = new ArrayList<>();
                    main_archive.document = listener;
                    main_archive.output = os;
                    main_archive.excludes = new ArrayList<>();
                    main_archive.include(zip_int);
                    main_archive.include(zip_data);
                    // append to succeeded
                    succeeded &= ArchiveWriter.write(context, main_archive, this);
                } catch (Exception e) {
                    // A failure opening the output or writing the final archive marks the export
                    // failed; the temporary zips are still deleted below.
                    Log.e("3c.ui", "Failed to create ZIP file @ " + uri.toString(), e);
                    succeeded = false;
                }

                // remove temporary files
                zip_int.delete();
                // The temporary zips are removed on every path through this mode, success or
                // failure.
                zip_data.delete();
                break;
            }

            default: {
                // The result is simply whether the network folder can be reached.
                succeeded = FileFactory.fromNet((NetFolder) source).canAccess();
                break;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            case 0: {
                // The progress display is dismissed first, before any toast or navigation.
                super.dismissProgress();
                ZipClickListener listener = (ZipClickListener) target;
                explorer explorer = listener.explorer;

                if (succeeded) {
                    Toast.makeText(explorer, explorer.getString(R.string.text_zip_success) + " " + ((FileItem) source).getDisplayName(), Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtil.show(explorer, R.string.text_op_failed);
                }
                // When the activity is finishing, the selection, loading state and folder view are
                // left alone.
                if (!explorer.isFinishing()) {
                    explorer.clearSelection();
                    explorer.setLoading(false);
                    explorer.navigateTo(explorer.currentFolder, false);
                    // With send set, the new zip is selected and shared, looked up again from the
                    // path stored in argument.
                    if (listener.send) {
                        explorer.selectFile(FileFactory.fromPath((String) argument));
                        explorer.sendFile(FileFactory.fromPath((String) argument));
                    }
                }
                break;
            }

            case 1: {
                super.dismissProgress();
                lib3c_help_fragment help_fragment = (lib3c_help_fragment) target;
                Activity activity = help_fragment.getActivity();
                // No dialog or toast is shown when the fragment is detached or its activity is
                // finishing.
                if (activity == null || activity.isFinishing()) break;

                if (succeeded) {
                    Uri uri = (Uri) argument;
                    ConfirmDialog confirm = new ConfirmDialog(activity, 16, help_fragment.getString(R.string.exported_settings),
                            new DialogCallback(12, this, uri, activity),
                            true, false);
                    AlertDialog dialog = confirm.dialog;
                    // The negative button is relabelled OK and the positive one gets the explorer
                    // label, which is also stored in confirm.positiveText.
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(android.R.string.ok);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(confirm.positiveText = dialog.getContext().getString(R.string.activity_explorer));
                } else {
                    ToastUtil.show(activity, R.string.text_op_failed);
                }
                break;
            }

            default: {
                // Any mode other than 0 or 1 ends here, showing the test result and enabling the
                // buttons disabled in onPreExecute.
                AlertDialog input_dialog = (AlertDialog) target;
                super.dismissProgress();
                Context activity = (Activity) argument;
                if (succeeded) {
                    ToastUtil.show(activity.getApplicationContext(), R.string.text_op_success);
                } else {
                    ToastUtil.show(activity.getApplicationContext(), R.string.text_op_failed);
                }
                input_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                input_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                input_dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
                break;
            }
        }
    }
}
