/*
 * Creates the app's SQLite schema through SQLiteOpenHelper, taking the file name from the DbOwner
 * and always requesting version 1.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of an owner (in memory for a MemoryConfig) and creates its tables.
 */
public final class DatabaseOpener extends SQLiteOpenHelper {

    public DatabaseOpener(Context context, DbOwner owner) {
        // A null name makes SQLiteOpenHelper keep the database in memory, so its contents go when
        // the helper closes.
        super(context, owner instanceof MemoryConfig ? null : owner.getName(), null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Runs only when the database is first created; tables keyed by name or path reject a
        // second row with the same key, while sd_links has no key and allows duplicates.
        db.execSQL("CREATE TABLE view_config (path TEXT PRIMARY KEY, type INTEGER, sort INTEGER, ordering INTEGER)");
        db.execSQL("CREATE TABLE explorer_favs (name TEXT PRIMARY KEY, path TEXT)");
        db.execSQL("CREATE TABLE explorer_nets (name TEXT PRIMARY KEY, type TEXT, path TEXT, domain TEXT, password TEXT, user TEXT, server TEXT, port TEXT, secure INTEGER)");
        db.execSQL("CREATE TABLE sd_links (path TEXT, destination TEXT)");
        db.execSQL("CREATE TABLE search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id TEXT, search_string TEXT)");
        db.execSQL("CREATE TABLE bitmaps (name TEXT PRIMARY KEY, icon BLOB)");
    }

    /**
     * Every opener requests version 1, so a version-1 database never reaches this.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
