package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;

import app.util.SdLinkDatabase;

/**
 * Search view whose suggestions come from the stored search history.
 */
public class lib3c_search_view extends SearchView {
    public SdLinkDatabase history;

    public lib3c_search_view(Context context) {
        super(context);
    }

    public lib3c_search_view(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Closes the suggestions cursor and the history database.
     */
    public void release() {
        CursorAdapter adapter = getSuggestionsAdapter();
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        if (history != null) {
            history.close();
            history = null;
        }
    }
}
