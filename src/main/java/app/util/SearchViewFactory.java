package app.util;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import lib3c.ui.widgets.lib3c_search_view;

/**
 * The history-backed search view of a menu item.
 */
public final class SearchViewFactory {
    private SearchViewFactory() {
    }

    // The view suggests the stored searches of group and becomes the item's action view.
    public static lib3c_search_view createSearchView(Activity activity, String group, MenuItem item, SearchView.OnQueryTextListener queryListener, SearchView.OnSuggestionListener suggestionListener) {
        lib3c_search_view view = new lib3c_search_view(activity);
        view.history = new SdLinkDatabase(activity);
        view.setSuggestionsAdapter(new SuggestionAdapter(activity, view.history.querySuggestions(group)));
        view.setOnQueryTextListener(queryListener);
        view.setOnSuggestionListener(suggestionListener);
        item.setActionView(view);
        return view;
    }
}
