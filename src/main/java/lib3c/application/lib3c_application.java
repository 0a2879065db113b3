/*
 * Sets up shared app state when the process starts and keeps locale and theme in line with
 * configuration changes. onCreate initialises lib3c_root before anything else, and
 * onConfigurationChanged later reads its context through lib3c_root.getContext(). On each
 * configuration change, the locale from the preferences is compared with the last one seen. When
 * it differs, the locale is reapplied and open activities are notified. Otherwise the night-mode
 * bit is checked against the stored light-theme flag, and the prefs are updated only on Android Q
 * and above when no explicit theme choice is stored.
 */
package lib3c.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import app.util.AndroidVersion;
import app.util.AsyncWriteTask;
import util.BaseContextHandler;
import app.util.Prefs;

import ccc71.explorer.R;

import androidx.preference.PreferenceManager;

import lib3c.lib3c_root;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.lib3c_ui_settings;

public class lib3c_application extends Application {
    /**
     * Starts as null, so the first non-null locale reported always counts as a change.
     */
    public String lastLocale = null;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BaseContextHandler.onAttach(this);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String newLocale = Prefs.getLocale(this, newConfig);
        // A null locale skips the language branch and goes straight to the theme check.
        if (newLocale != null && !newLocale.equals(lastLocale)) {
            // Updated before applying, so if applying throws, the same locale is not retried on
            // the next change.
            lastLocale = newLocale;
            try {
                AndroidVersion.applyLocaleFromPrefs(this);
                lib3c_activity_control.onLocaleChanged();
            }
            catch (Exception e) {
                Log.e("3c.app", "Failed to change language", e);
            }
        }
        else {
            // Double-check our UI mode does not mismatch prefs
            boolean light = ((newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO);
            boolean prefsLight = Prefs.isLightTheme();
            if (light != prefsLight) {
                if (AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.Q)) {
                    // A stored value of -1, or no value at all, means the theme is automatic; any
                    // explicit choice is left untouched even when it disagrees with the system.
                    if (Prefs.getReader().getInt(lib3c_root.getContext().getString(R.string.PREFSKEY_LIGHT_THEME), -1) == -1) {
                        // auto theme follows android preference, update shared prefs
                        Prefs.setLightTheme(this, light);
                        lib3c_ui_settings.onThemeChanged(this);
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate() {
        lib3c_root.init(this);

        // Notify the super class of the creation
        super.onCreate();

        lib3c_activity_control.instance = new lib3c_activity_control();
        // The settings' defaults are stored once, so that every reader finds a value.
        PreferenceManager.setDefaultValues(this, R.xml.at_hcs_headers, false);

        new AsyncWriteTask(this);

    }
}
