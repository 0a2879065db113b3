/* Stand-in for the mobile ads SDK's holder of the current activity (its obfuscated name does not appear in the code); no activity is tracked here. */
package ads_mobile_sdk;

import android.content.Context;

public final class ContextSource {
    public Context b() {
        return null;
    }
}
