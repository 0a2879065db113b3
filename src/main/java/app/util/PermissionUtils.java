package app.util;

import android.content.Context;

/**
 * Tells whether a purchasable feature is unlocked.
 */
public final class PermissionUtils {
    public static boolean hasPermission(Context context, String productId) {
        return AppConfig.purchases.contains(productId);
    }
}
