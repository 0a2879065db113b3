package app.util;

import androidx.appcompat.widget.SearchView;

/**
 * Hears the query of a screen's search view; only a submitted query counts.
 */
public interface SearchQueryListener extends SearchView.OnQueryTextListener {
    @Override
    default boolean onQueryTextChange(String newText) {
        return false;
    }
}
