package app.util;

import android.content.Context;

/**
 * Carries the context and the waiting activity through a consent request.
 */
public class ConsentCallback {
    public final Context context;
    public final InitCallback callback;

    public ConsentCallback(Context context, InitCallback callback) {
        this.context = context;
        this.callback = callback;
    }
}
