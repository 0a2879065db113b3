/*
 * Runs one of four small jobs on the app's background pool, chosen by mode. Every constructor ends
 * in execute, so creating the object already starts the job. Nothing reports back, because the
 * result is always null.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lib3c.lib3c_root;

/**
 * Background writes, started on construction. Mode 0 loads the launcher shortcuts, 6 writes
 * pending rows (table name to row) to a database, 7 releases a database helper that was never
 * closed, 8 flashes the given zip files in recovery (root) and restarts into it.
 */
public final class AsyncWriteTask extends AppAsyncTask {
    public final int mode;
    public final Object target;
    public final Object data;

    public AsyncWriteTask(Context context) {
        this(0, context, null);
    }

    public AsyncWriteTask(int mode, DatabaseHelper helper) {
        this(mode, helper, null);
    }

    public AsyncWriteTask(Context context, ArrayList items) {
        this(8, context, items);
    }

    public AsyncWriteTask(int mode, Object target, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
        // Fields are assigned before execute, so the pool thread sees the chosen mode and
        // arguments.
        execute();
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0:
                AndroidVersion.loadShortcuts((Context) target);
                break;
            case 6: {
                DatabaseHelper db = (DatabaseHelper) target;
                for (Map.Entry<String, ContentValues> row : ((HashMap<String, ContentValues>) data).entrySet()) {
                    // replace inserts the row, or overwrites the one it conflicts with; the map
                    // holds one row per table.
                    db.getDatabase().replace(row.getKey(), null, row.getValue());
                }
                break;
            }
            case 7:
                ((DatabaseHelper) target).close();
                break;
            // Any other mode, as set by the list constructor, writes a recovery command file with
            // one quoted --update_package line per file, then reboots into recovery.
            default: {
                StringBuilder cmd = new StringBuilder("mkdir -p /cache/recovery\n(");
                for (Object item : (ArrayList) data) {
                    cmd.append("echo ").append(lib3c_root.quote("--update_package=" + ((ExplorerFile) item).getPath())).append("\n");
                }
                cmd.append(") > /cache/recovery/command\nreboot recovery\n");
                lib3c_root.runCommand(cmd.toString(), true);
                break;
            }
        }
        return null;
    }
}
