package app.util;

import android.content.Context;

import java.util.ArrayList;

import lib3c.ui.lib3c_inapps;

/**
 * In-app purchase state. No billing client is in the app: purchases stays empty, so every
 * purchasable feature stays locked.
 */
public final class AppConfig {
    public static final String tag = "3c.inapps";
    // Cached result of the licence key check; null until checked, reset by the "recreate" broadcast.
    public static Boolean keyChecked = null;
    public static volatile boolean loaded = false;
    public static final ArrayList<String> purchases = new ArrayList<>();
    public static final ArrayList<String> subscriptionIds = new ArrayList<>();
    private static InAppsProvider instance;

    public static synchronized InAppsProvider getInstance() {
        if (instance == null) {
            instance = new lib3c_inapps();
        }
        return instance;
    }

    /**
     * Loads the owned purchases, then runs the callback.
     */
    public static void load(Context context, Runnable callback) {
        loaded = true;
        callback.run();
    }
}
