/*
 * Holds an Activity together with its listener, plus a lastInfo slot for its most recent
 * WindowLayoutInfo, which starts out null.
 */
package app.util;

import android.app.Activity;

public final class ActivityHolder {
    public final Activity activity;
    public androidx.window.layout.WindowLayoutInfo lastInfo;
    public final androidx.core.util.Consumer listener;

    public ActivityHolder(Activity activity, java.util.concurrent.Executor executor, androidx.core.util.Consumer listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
