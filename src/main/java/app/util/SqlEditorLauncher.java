package app.util;

import lib3c.app.explorer.explorer;

/**
 * Hands a database file to an SQL editor app: a view intent with the SQLite type, falling back to
 * the app chooser like any file the explorer opens.
 */
public final class SqlEditorLauncher {
    private SqlEditorLauncher() {
    }

    public static void openDatabase(explorer from, ExplorerFile file) {
        explorer.openFile(from, file, file.toUri(), "application/vnd.sqlite3", false);
    }
}
