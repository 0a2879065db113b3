package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class lib3c_text_view extends AppCompatTextView {
    public lib3c_text_view(Context context) {
        super(context);
    }

    public lib3c_text_view(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the size in sp as given, with no further scaling.
     */
    public void setTextSizeInternal(float size) {
        super.setTextSize(size);
    }
}
