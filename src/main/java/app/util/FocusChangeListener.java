package app.util;

import android.app.Activity;
import android.view.ViewTreeObserver;

/**
 * Applies the insets again when the window gets the focus back.
 */
public class FocusChangeListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    private final Activity activity;

    public FocusChangeListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            AndroidVersion.setupInsets(activity, null);
        }
    }
}
