/*
 * An AppCompat text-entry field that adds nothing; each constructor only forwards its arguments to
 * the parent.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class lib3c_edit_text extends AppCompatEditText {
    public lib3c_edit_text(Context context) {
        super(context);
    }

    public lib3c_edit_text(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
