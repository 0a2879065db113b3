package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import ccc71.explorer.R;

import lib3c.lib3c_root;

/**
 * The app's settings, read from the default shared preferences of the application context.
 */
public final class Prefs {
    public static boolean consentDisabled;
    public static Object consentInfo;
    // null until first asked, then the light/dark state in use
    public static Boolean lightTheme;

    public static void load(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static SharedPreferences getReader() {
        return PreferenceManager.getDefaultSharedPreferences(lib3c_root.getContext());
    }

    public static PrefsEditor getEditor() {
        return new PrefsEditor(getReader().edit());
    }

    public static void apply(PrefsEditor edit) {
        edit.editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        getReader().edit().putBoolean(key, value).apply();
    }

    public static void putInt(int value, String key) {
        getReader().edit().putInt(key, value).apply();
    }

    private static String key(int id) {
        return lib3c_root.getContext().getString(id);
    }

    /**
     * Light theme setting: 1 light, 0 dark, -1 (default) follows the system night mode.
     */
    public static boolean isLightTheme() {
        if (lightTheme == null) {
            int mode = getReader().getInt(key(R.string.PREFSKEY_LIGHT_THEME), -1);
            if (mode == -1) {
                int night = lib3c_root.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                lightTheme = night != Configuration.UI_MODE_NIGHT_YES;
            } else {
                lightTheme = mode == 1;
            }
        }
        return lightTheme;
    }

    public static void setLightTheme(Context context, boolean light) {
        lightTheme = light;
    }

    public static String getLocale(Context context, Configuration configuration) {
        return configuration.locale != null ? configuration.locale.toString() : null;
    }

    /**
     * Language chosen in the settings, "" for the system language. Reads through the given
     * context, so it works before the application is created.
     */
    public static String getLocaleCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.PREFSKEY_LANGUAGE), "");
    }

    public static boolean useTintedIcons() {
        return getReader().getBoolean(key(R.string.PREFSKEY_TINTED_ICONS), true);
    }

    public static boolean useActionIcons() {
        return getReader().getBoolean(key(R.string.PREFSKEY_ACTION_ICONS), true);
    }

    public static boolean isLargeButtons() {
        return getReader().getBoolean(key(R.string.PREFSKEY_LARGE_BUTTONS), false);
    }

    public static int getAccentColor() {
        return getReader().getInt(key(R.string.PREFSKEY_ACCENT_COLOR), 0xff33b5e5);
    }

    public static int getBackgroundColor() {
        return getReader().getInt(key(R.string.PREFSKEY_BACKGROUND_COLOR), isLightTheme() ? 0xfff0f0f0 : 0xff101010);
    }

    /**
     * Folder for the app's own files, such as copies made to hand a file to another app.
     */
    public static String getBaseDir(Context context) {
        return context.getFilesDir().getPath();
    }
}
