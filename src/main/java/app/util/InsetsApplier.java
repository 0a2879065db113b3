/*
 * Pads the view through AndroidVersion with the selected insets, sets the caller's flag and
 * consumes the insets.
 */
package app.util;

import android.app.Activity;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads the inset host by the system bar insets, marking them applied.
 */
public class InsetsApplier implements OnApplyWindowInsetsListener {
    private final int kind;
    private final boolean[] applied;
    private final Activity activity;

    public InsetsApplier(int kind, boolean[] applied, Activity activity) {
        this.kind = kind;
        this.applied = applied;
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        AndroidVersion.applyWindowInsets(activity, v, insets.getInsets(527));
        // The array belongs to the caller, so anyone holding the same array sees this flag.
        applied[0] = true;
        // Returning CONSUMED stops the insets from reaching child views, so they are not padded a
        // second time.
        return WindowInsetsCompat.CONSUMED;
    }
}
