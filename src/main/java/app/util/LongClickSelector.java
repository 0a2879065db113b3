/*
 * Long-click handler whose kind picks the behaviour: kind 0 ignores the press, and any other kind
 * makes the pressed row the list's only checked item.
 */
package app.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class LongClickSelector implements AdapterView.OnItemLongClickListener {
    public final int kind;

    public LongClickSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                return false;
            default: {
                // A parent that is not a ListView makes this cast throw. The null check guards
                // only a null parent.
                ListView menu = (ListView) parent;
                if (menu != null) {
                    menu.clearChoices();
                    menu.setItemChecked(position, true);
                    // The list's tag is replaced by the row view's tag. Both branches return
                    // false, so the long click is never consumed.
                    menu.setTag(view.getTag());
                }
                return false;
            }
        }
    }
}
