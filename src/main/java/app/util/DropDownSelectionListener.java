/*
 * Callback that receives the drop-down and the chosen position.
 */
package app.util;

import lib3c.ui.widgets.lib3c_drop_down;

public interface DropDownSelectionListener {
    void onItemSelected(lib3c_drop_down dropDown, int position);
}
