/*
 * Offers no shortcuts at all: any shortcut passed in is reported as unmet, yields no intent (null)
 * and starts no activity (false).
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Used when the app's shortcut provider cannot be created: no shortcuts.
 */
public class EmptyShortcuts implements ShortcutProvider {
    @Override
    public Shortcut[] getAllShortcuts() {
        // A new zero-length array is returned on each call, never null, so callers can loop over
        // it without a check.
        return new Shortcut[0];
    }

    @Override
    public boolean isRequirementFullfilled(Context context, Shortcut shortcut) {
        return false;
    }

    @Override
    public Intent getIntentForResult(Context context, Shortcut shortcut, int extra, Intent intent, int what, int number) {
        return null;
    }

    @Override
    public boolean startFollowUpActivityForResult(Activity activity, Shortcut shortcut, int extra, Intent intent) {
        return false;
    }

    @Override
    public boolean startActivityForShortcut(Activity activity, Shortcut shortcut, Intent intent) {
        return false;
    }
}
