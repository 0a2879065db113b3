/* Stand-in for an obfuscated class of the mobile ads SDK (an app-open ad) that AdPresentTask names; no ads here. */
package ads_mobile_sdk;

import android.content.Context;

public class xh {
    public ContextSource d;
    public Context c_3;
}
