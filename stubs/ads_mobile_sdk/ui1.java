/* Stand-in for an obfuscated class of the mobile ads SDK (an interstitial ad) that AdPresentTask names; no ads here. */
package ads_mobile_sdk;

import android.content.Context;

public class ui1 {
    public ContextSource d;
    public Context c_3;
}
