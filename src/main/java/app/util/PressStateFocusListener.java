package app.util;

import android.view.View;

import lib3c.ui.widgets.lib3c_switch_button;

/**
 * Clears the pressed state of a view when it loses focus.
 */
public final class PressStateFocusListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // value is not used
        int mode = lib3c_switch_button.defaultMode;
        // Only losing focus clears the pressed state; gaining focus leaves it as it is.
        if (!hasFocus) {
            v.setPressed(false);
        }
    }
}
