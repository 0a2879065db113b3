package app.util;

import androidx.appcompat.widget.SearchView;

/**
 * Hears clicks on the search suggestions of a screen's search view.
 */
public interface SearchSuggestionListener extends SearchView.OnSuggestionListener {
}
