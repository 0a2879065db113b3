/*
 * Builds the context menu for a navigation bar item. The activity first runs its own setup, then
 * the menu is cleared and refilled from the nav bar item layout, and the hide entry is removed for
 * items whose Shortcut tag has index -1. The activity is held weakly, so nothing happens once it
 * has been collected.
 */
package app.util;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import ccc71.explorer.R;

import java.lang.ref.WeakReference;

/**
 * Creates the context menu of nav bar items.
 */
public final class ContextMenuCreator implements View.OnCreateContextMenuListener {
    public final WeakReference activityRef;

    public ContextMenuCreator(WeakReference activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Activity activity = (Activity) activityRef.get();
        if (activity == null) return;

        activity.onCreateContextMenu(menu, (ListView)v, menuInfo);
        // Clears whatever the activity added so that only the inflated nav bar items remain.
        menu.clear();
        activity.getMenuInflater().inflate(R.menu.at_menu_nav_bar_item, menu);

        Shortcut sc = (Shortcut)v.getTag();
        if (sc != null && sc.index == -1) {
            menu.removeItem(R.id.menu_hide_item);
        }
    }
}
