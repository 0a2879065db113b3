package app.util;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;

/**
 * An insets listener that consumes the insets, so a view inside an already padded host is not
 * padded again.
 */
public class InsetsConsumer implements OnApplyWindowInsetsListener {
    private final int kind;

    public InsetsConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return WindowInsetsCompat.CONSUMED;
    }
}
