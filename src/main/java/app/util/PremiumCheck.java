package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Purchases can only be made and checked through the Play Store app.
 */
public final class PremiumCheck {
    public static boolean isAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
