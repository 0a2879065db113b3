package app.util;

import android.app.Activity;

public final class ActivityHolder {
    public final Activity activity;
    public MenuState menuState;
    public final ActivityListener listener;

    public ActivityHolder(Activity activity, ActivityConfig config, ActivityListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
