/* Stand-in for an obfuscated class of the mobile ads SDK (a rewarded ad) that AdPresentTask names; no ads here. */
package ads_mobile_sdk;

import android.content.Context;

public class iz2 {
    public ContextSource e;
    public Context d;
}
