/*
 * An AppCompatCheckBox whose two constructors, for code and for XML inflation, pass straight
 * through with no added behavior.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class lib3c_check_box extends AppCompatCheckBox {
    public lib3c_check_box(Context context) {
        super(context);
    }

    public lib3c_check_box(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
