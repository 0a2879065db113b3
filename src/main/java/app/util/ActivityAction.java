package app.util;

import android.app.Activity;

/**
 * An action on an activity; kind 2 recreates it (after a purchase, so it shows what was bought).
 */
public class ActivityAction implements Runnable {
    private final Activity activity;
    private final int kind;

    public ActivityAction(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2 && !activity.isFinishing()) {
            activity.recreate();
        }
    }
}
