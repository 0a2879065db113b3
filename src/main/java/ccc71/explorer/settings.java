/*
 * Builds the settings screen from the header resource and handles two kinds of change: a language
 * pick is applied to the app locale and every live activity is recreated, while theme and color
 * lists are stored as ints and the theme is applied again. Every dialog preference opens as a list
 * dialog aimed at this fragment.
 */
package ccc71.explorer;

import android.os.Bundle;

import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.util.AndroidVersion;
import app.util.PreferenceListFragment;
import app.util.Prefs;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Settings screen: the preferences of the app settings' header resource, in one list.
 */
public class settings extends lib3c_ui_settings {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is built with it.
        setTheme(AndroidVersion.getThemeStyle());
        super.onCreate(savedInstanceState);
        // After a recreate the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new settings_fragment()).commit();
        }
    }

    public static class settings_fragment extends PreferenceListFragment implements DialogPreference.TargetFragment, Preference.OnPreferenceChangeListener {
        // read as ints (Prefs), so these lists are not persisted as strings but written here
        private static final int[] INT_KEYS = {R.string.PREFSKEY_LIGHT_THEME, R.string.PREFSKEY_ACCENT_COLOR, R.string.PREFSKEY_BACKGROUND_COLOR};

        @Override
        public void onCreatePreferences(String root) {
            setPreferenceFromResource(AndroidVersion.getAppSettings().getHeaderId(), root);
            // Stored ints are shown as the lists' string values; the light theme reads -1 when it
            // was never set.
            int[] values = {Prefs.getReader().getInt(getString(R.string.PREFSKEY_LIGHT_THEME), -1), Prefs.getAccentColor(), Prefs.getBackgroundColor()};
            for (int i = 0; i < INT_KEYS.length; i++) {
                // Each of these keys must be in the header resource, since the preference is used
                // straight away.
                ListPreference pref = findPreference(getString(INT_KEYS[i]));
                pref.setValue(String.valueOf(values[i]));
                pref.setOnPreferenceChangeListener(this);
            }
            findPreference(getString(R.string.PREFSKEY_LANGUAGE)).setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(Preference pref, Object value) {
            if (pref.getKey().equals(getString(R.string.PREFSKEY_LANGUAGE))) {
                AndroidVersion.setAppLocale(requireContext().getApplicationContext(), (String) value);
                lib3c_activity_control.onLocaleChanged();
            } else {
                // The picked entry value, such as "2", is parsed and written as the int 2 under
                // the preference's key; Prefs.lightTheme is cleared so its cached value is not
                // reused once the theme change is announced.
                Prefs.putInt(Integer.parseInt((String) value), pref.getKey());
                Prefs.lightTheme = null;
                lib3c_ui_settings.onThemeChanged(requireContext());
            }
            // Returning true lets the list take and show the new value.
            return true;
        }

        @Override
        public <T extends Preference> T findPreference(CharSequence key) {
            return preferenceManager.findPreference(key);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference pref) {
            ListPreferenceDialogFragmentCompat dialog = ListPreferenceDialogFragmentCompat.newInstance(pref.getKey());
            // The dialog looks its preference up through the target fragment's findPreference, so
            // the target must be set before it is shown.
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "dialog");
        }

        @Override
        public boolean onPreferenceTreeClick(Preference pref) {
            // false leaves every click to the default handling.
            return false;
        }

        /**
         * Nested screens are not opened.
         */
        @Override
        public void onNavigateToScreen(PreferenceScreen screen) {
        }
    }
}
