/* Stand-in for an obfuscated class of the mobile ads SDK (its error log) that ValueMappings names. */
package ads_mobile_sdk;

import android.util.Log;

public final class xv {
    public static void b(String message, Throwable cause) {
        Log.e("Ads", message, cause);
    }
}
