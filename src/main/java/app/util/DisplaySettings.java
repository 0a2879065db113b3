package app.util;

import android.content.Context;
import android.content.res.Configuration;

import ccc71.explorer.R;

/**
 * Display settings of the file views.
 */
public final class DisplaySettings {

    // Large and extra-large screens count as tablets.
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Icon size in dp of the preview grid: 96 with big previews, else 48.
     */
    public static int getIconSize(Context context) {
        return Prefs.getReader().getBoolean(context.getString(R.string.PREFSKEY_EXPLORER_PREVIEW_BIG), false) ? 96 : 48;
    }

    public static boolean isShowHidden(Context context) {
        return Prefs.getReader().getBoolean(context.getString(R.string.PREFSKEY_EXPLORER_SHOW_ALL), false);
    }

    /**
     * Text size (sp) chosen in the settings.
     */
    public static float getTextScale(Context context) {
        return Float.parseFloat(Prefs.getReader().getString(context.getString(R.string.PREFSKEY_FONT_SIZE), "14"));
    }
}
