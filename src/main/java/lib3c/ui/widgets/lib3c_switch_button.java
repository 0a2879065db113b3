/*
 * An AppCompat switch whose two constructors only forward their arguments to the parent.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class lib3c_switch_button extends SwitchCompat {
    /**
     * Static: one value for every switch, starting at 0.
     */
    public static int defaultMode = 0;

    public lib3c_switch_button(Context context) {
        super(context);
    }

    public lib3c_switch_button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
