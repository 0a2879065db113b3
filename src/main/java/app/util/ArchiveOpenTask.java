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
    public String extractedPath;
    public final Intent intent;
    public final Uri uri;

    public ArchiveOpenTask(explorer background, Context context, Intent intent) {
        super(context, R.string.text_processing, R.drawable.shortcut_zip, false, false);
        this.activity = background;
        this.intent = intent;
        // Keeps the application context, while the context passed in goes only to the superclass.
        this.context = background.getApplicationContext();
        this.uri = intent.getData();
    }

    @Override
    public final void onPostExecute(Object result) {
        super.dismissProgress();
        if (this.extractedPath != null) {
            explorer background = this.activity;
            background.startPath = this.extractedPath;
            int lastIndexOf = background.startPath.lastIndexOf(46);
            // 46 is '.'. The extension runs from the last dot; no dot, or a path ending in '/',
            // gives an empty extension.
            String substring = (lastIndexOf == -1 || background.startPath.charAt(background.startPath.length() - 1) == '/') ? "" : background.startPath.substring(lastIndexOf);
            if (substring.compareToIgnoreCase(".zip") == 0 || substring.compareToIgnoreCase(".gzip") == 0 || substring.compareToIgnoreCase(".gz") == 0 || substring.compareToIgnoreCase(".tar") == 0 || substring.compareToIgnoreCase(".a") == 0 || substring.startsWith(".win") || substring.startsWith(".apk")) {
                String lowerCase = substring.substring(1).toLowerCase(Locale.getDefault());
                if (lowerCase.equals("gz")) {
                    lowerCase = "gzip";
                } else if (lowerCase.equals("a") || lowerCase.startsWith("win")) {
                    lowerCase = "tar";
                } else if (lowerCase.equals("apk")) {
                    lowerCase = "zip";
                }
                explorer background2 = background;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(lowerCase);
                stringBuilder.append("://");
                stringBuilder.append(background.startPath);
                background2.navigateTo(FileFactory.fromPath(stringBuilder.toString()), true);
            } else if (this.intent.getType() == null || !this.intent.getType().equals("application/zip")) {
                background.navigateTo(FileFactory.fromPath(background.startPath), true);
            } else {
                background.navigateTo(FileFactory.fromPath("zip://" + background.startPath), true);
            }
        }
    }

    @Override
    public final void doInBackground() {
        try {
            Uri uri = this.uri;
            this.extractedPath = PathUtils.getPathFromUri(super.context, uri);
            if (this.extractedPath == null) {
                // Flag 1 grants read permission on the Uri to this package, and the Uri string
                // then stands in for the path.
                this.activity.grantUriPermission(this.context.getPackageName(), uri, 1);
                this.extractedPath = uri.toString();
            }
        } catch (Exception e) {
            // On an exception extractedPath can stay null, and onPostExecute then does nothing.
            Log.e("files.app", "failed to retrieve path from Uri", e);
        }
    }
}
