package app.util;

import android.content.Context;
import android.database.Cursor;

/**
 * Plain access to a shared database: sd_links and search_history rows.
 */
public final class SdLinkDatabase extends DatabaseHelper {

    public SdLinkDatabase(Context context) {
        this(context, new DatabaseConfig(28));
    }

    public SdLinkDatabase(Context context, DbOwner owner) {
        super(context, owner);
    }

    // Stored searches of the group, newest first, for a search view's suggestions.
    public Cursor querySuggestions(String group) {
        return getDatabase().query("search_history", new String[]{"_id", "search_string"}, "group_id = ?", new String[]{group}, null, null, "_id desc");
    }
}
