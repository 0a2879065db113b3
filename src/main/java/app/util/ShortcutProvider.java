/*
 * Declares the hooks through which the app lists its launcher shortcuts, checks whether one can be
 * used, and builds or starts the activity behind a shortcut.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Supplies the app's launcher shortcuts and how to start them.
 */
public interface ShortcutProvider {
    Shortcut[] getAllShortcuts();

    boolean isRequirementFullfilled(Context context, Shortcut shortcut);

    Intent getIntentForResult(Context context, Shortcut shortcut, int extra, Intent intent, int what, int number);

    boolean startFollowUpActivityForResult(Activity activity, Shortcut shortcut, int extra, Intent intent);

    boolean startActivityForShortcut(Activity activity, Shortcut shortcut, Intent intent);
}
