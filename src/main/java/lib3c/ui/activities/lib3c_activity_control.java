/*
 * Tracks live activities through lifecycle callbacks registered on the application, adding each
 * one on creation and removing it on destruction, so a locale change can recreate all of them.
 */
package lib3c.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import lib3c.lib3c_root;

/**
 * Keeps the set of live activities, so a theme or language change can recreate them all.
 */
public class lib3c_activity_control implements Application.ActivityLifecycleCallbacks {
    public static lib3c_activity_control instance;
    /**
     * A LinkedHashSet keeps creation order and ignores a repeated add.
     */
    public static final Set<Activity> activities = new LinkedHashSet<>();

    /**
     * lib3c_root.init must have stored the Application first, since its context is cast to
     * Application here.
     */
    public lib3c_activity_control() {
        ((Application) lib3c_root.getContext()).registerActivityLifecycleCallbacks(this);
    }

    public static void recreateAll() {
        // Iterates a copy, since recreating may destroy activities and remove them from the set.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.recreate();
        }
    }

    public static void onLocaleChanged() {
        recreateAll();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
