/*
 * Wraps a SharedPreferences.Editor so callers can queue several changes; nothing is stored until
 * Prefs.apply calls apply on the wrapped editor.
 */
package app.util;

import android.content.SharedPreferences;

/**
 * Pending preference changes; Prefs.apply writes them.
 */
public final class PrefsEditor {
    public final SharedPreferences.Editor editor;

    public PrefsEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public final void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public final void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    public final void setString(String key, String value) {
        editor.putString(key, value);
    }
}
