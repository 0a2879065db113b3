package app.util;

import android.content.Context;
import android.provider.DocumentsContract;

import lib3c.app.explorer.explorer;

/**
 * Started on construction: tells the app's documents provider that its files or roots changed,
 * so other apps browsing it reload. mode 0 follows a file change, 1 the explorer start, 2 its
 * pause.
 */
public final class RefreshTask extends AppAsyncTask {
    public final int mode;
    public final Context context;

    public RefreshTask(explorer explorer) {
        this(explorer, 1);
    }

    public RefreshTask(explorer explorer, int mode) {
        this.mode = mode;
        this.context = explorer.getApplicationContext();
        execute();
    }

    @Override
    public final Object doInBackground(Object[] params) {
        context.getContentResolver().notifyChange(DocumentsContract.buildRootsUri(context.getPackageName() + ".documents"), null);
        return null;
    }
}
