package lib3c.ui.settings;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import lib3c.ui.activities.lib3c_activity_control;

/**
 * Base of the settings screens.
 */
public class lib3c_ui_settings extends AppCompatActivity {

    /**
     * The light or dark theme changed: every open screen is rebuilt with it.
     */
    public static void onThemeChanged(Context context) {
        lib3c_activity_control.recreateAll();
    }
}
