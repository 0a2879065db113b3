package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.AndroidVersion;

/**
 * Prepares the application's base context as soon as it is attached.
 */
public final class BaseContextHandler {

    /**
     * Applies the language chosen in the settings to the application's resources. While the
     * application is being attached it has no application context yet, so the change runs next
     * on the main thread, before any activity starts.
     */
    public static void onAttach(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> AndroidVersion.applyLocaleFromPrefs(context));
    }
}
