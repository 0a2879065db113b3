/*
 * Shows each cursor row as a single line of text from its "search_string" column; getSuggestion
 * reads the same column for a chosen position.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Search suggestions: one row per stored search string (columns _id, search_string).
 */
public final class SuggestionAdapter extends CursorAdapter {
    public SuggestionAdapter(Context context, Cursor cursor) {
        // Flags 0 registers no content observer and sets no auto-requery, so the caller must swap
        // in a new cursor when data changes.
        super(context, cursor, 0);
    }

    public String getSuggestion(int position) {
        // CursorAdapter.getItem returns the cursor moved to that position.
        Cursor cursor = (Cursor) getItem(position);
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no
        // "search_string" column.
        return cursor.getString(cursor.getColumnIndexOrThrow("search_string"));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    /**
     * The cast holds because the root view of simple_list_item_1 is a TextView.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(cursor.getString(cursor.getColumnIndexOrThrow("search_string")));
    }
}
