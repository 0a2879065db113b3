/*
 * An AppCompatButton whose two constructors, for code and for XML inflation, pass straight through
 * with no added behavior.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class lib3c_button extends AppCompatButton {
    public lib3c_button(Context context) {
        super(context);
    }

    public lib3c_button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
