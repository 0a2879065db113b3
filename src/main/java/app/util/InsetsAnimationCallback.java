/*
 * Lets an insets animation run without changes, then asks AndroidVersion to set up the activity's
 * insets again once the animation ends.
 */
package app.util;

import android.app.Activity;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

/**
 * Applies the insets again once an insets animation (keyboard, bars) has ended.
 */
public class InsetsAnimationCallback extends WindowInsetsAnimationCompat.Callback {
    private final boolean[] applied;
    private final Activity activity;

    public InsetsAnimationCallback(boolean[] applied, Activity activity) {
        // CONTINUE_ON_SUBTREE passes the animation on to child views as well, instead of stopping
        // at this one.
        super(DISPATCH_MODE_CONTINUE_ON_SUBTREE);
        this.applied = applied;
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> animations) {
        return insets;
    }

    @Override
    public void onEnd(WindowInsetsAnimationCompat animation) {
        AndroidVersion.setupInsets(activity, null);
    }
}
