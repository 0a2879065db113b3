package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import lib3c.ui.widgets.lib3c_search_view;

/**
 * Screen helpers: tablet test and the history-backed search view of a menu item.
 */
public final class ArrayCopier {
    private ArrayCopier() {
    }

    // Large and extra-large screens count as tablets.
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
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

    // Array helpers of the bundled key-parameter copies: null-safe clones, concatenation, hash.
    public static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static short[] copy(short[] data) {
        return data == null ? null : data.clone();
    }

    public static byte[] copyRange(byte[] data, int length) {
        return java.util.Arrays.copyOf(data, length);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null) {
            return copy(b);
        }
        if (b == null) {
            return copy(a);
        }
        byte[] result = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static int hash(byte[] data) {
        return java.util.Arrays.hashCode(data);
    }
}
