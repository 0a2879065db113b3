/*
 * Callback for a row's edit button; NetworkDialog implements it and reads the row's tag.
 */
package app.util;

import lib3c.ui.browse.widgets.lib3c_browse_edit_item;

public interface OnEditListener {
    void onEdit(lib3c_browse_edit_item item);
}
