/*
 * Resolves the Uri carried by an incoming intent to a filesystem path on a background thread, then
 * points the explorer activity at it. doInBackground stores the resolved path in extractedPath, or
 * the Uri string after granting read permission. onPostExecute relies on doInBackground having
 * filled that field first. It sets activity.startPath and navigates either into an archive,
 * through a scheme prefix chosen from the extension, or to the plain path. When resolution throws,
 * extractedPath stays null and onPostExecute only dismisses the progress display.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import ccc71.explorer.R;

import java.util.Locale;

import lib3c.app.explorer.explorer;

public final class ArchiveOpenTask extends BackgroundTask {
    public final explorer activity;
    public final Context context;
    /**
     * Set only by doInBackground; null means no path was resolved, and onPostExecute then
     * navigates nowhere.
     */
    public String extractedPath;
    public final Intent intent;
    public final Uri uri;

    public ArchiveOpenTask(explorer activity, Context context, Intent intent) {
        super(context, R.string.text_processing, R.drawable.shortcut_zip, false, false);
        this.activity = activity;
        this.intent = intent;
        // Holds the application context rather than the context argument, which goes only to the
        // superclass; the package name for the permission grant is read from it.
        this.context = activity.getApplicationContext();
        this.uri = intent.getData();
    }

    @Override
    public final void onPostExecute(Object result) {
        super.dismissProgress();
        if (this.extractedPath != null) {
            activity.startPath = this.extractedPath;
            int lastDot = activity.startPath.lastIndexOf('.');
            // The extension runs from the last dot; no dot, or a path ending in '/',
            // gives an empty extension.
            String extension = (lastDot == -1 || activity.startPath.charAt(activity.startPath.length() - 1) == '/') ? "" : activity.startPath.substring(lastDot);
            // .zip, .gzip, .gz, .tar and .a match in any case; .win and .apk match as prefixes and
            // only in lower case, so .win1 also opens as an archive.
            if (extension.compareToIgnoreCase(".zip") == 0 || extension.compareToIgnoreCase(".gzip") == 0 || extension.compareToIgnoreCase(".gz") == 0 || extension.compareToIgnoreCase(".tar") == 0 || extension.compareToIgnoreCase(".a") == 0 || extension.startsWith(".win") || extension.startsWith(".apk")) {
                String scheme = extension.substring(1).toLowerCase(Locale.getDefault());
                if (scheme.equals("gz")) {
                    scheme = "gzip";
                } else if (scheme.equals("a") || scheme.startsWith("win")) {
                    scheme = "tar";
                } else if (scheme.equals("apk")) {
                    scheme = "zip";
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(scheme);
                stringBuilder.append("://");
                stringBuilder.append(activity.startPath);
                activity.navigateTo(FileFactory.fromPath(stringBuilder.toString()), true);
            } else if (this.intent.getType() == null || !this.intent.getType().equals("application/zip")) {
                activity.navigateTo(FileFactory.fromPath(activity.startPath), true);
            } else {
                activity.navigateTo(FileFactory.fromPath("zip://" + activity.startPath), true);
            }
        }
    }

    @Override
    public final void doInBackground() {
        try {
            // super.context is the superclass's field, distinct from this.context; any exception
            // is logged and leaves extractedPath null.
            this.extractedPath = PathUtils.getPathFromUri(super.context, uri);
            if (this.extractedPath == null) {
                // Read permission on the Uri goes to this package, and the Uri string then
                // stands in for the path.
                this.activity.grantUriPermission(this.context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                this.extractedPath = uri.toString();
            }
        } catch (Exception e) {
            Log.e("files.app", "failed to retrieve path from Uri", e);
        }
    }
}
