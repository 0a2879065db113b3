/*
 * Runnable that handles one of three ad kinds, chosen by adType: 0 casts ad to iz2, 1 casts it to
 * ui1, and any other value casts it to xh. Each branch first takes a Context from the ad's holder
 * and falls back to the ad's own field when that returns null. It then enters the shared lock and
 * reports an uninitialized ad property by name.
 */
package app.util;

import android.content.Context;

public final class AdPresentTask implements Runnable {
    /**
     * Selects the branch in run; any value other than 0 or 1 goes to the xh case.
     */
    public final int adType;
    /**
     * Monitor shared with other code; run holds it while it reports the property.
     */
    public final ads_mobile_sdk.b03 lock;
    public final AdSource ad;

    public AdPresentTask(ads_mobile_sdk.b03 lock, AdSource ad, int adType) {
        this.adType = adType;
        this.lock = lock;
        this.ad = ad;
    }

    @Override
    public final void run() {
        switch (this.adType) {
            case 0: {
                // The cast throws ClassCastException when ad is not the type that matches adType
                // 0.
                ads_mobile_sdk.iz2 rewarded = (ads_mobile_sdk.iz2) this.ad;
                Context context = rewarded.e.b();
                if (context == null) {
                    context = rewarded.d;
                }
                synchronized (this.lock) {
                    // the lateinit ad property was never set
                    AndroidVersion.throwUninitialized("rewardedAd");
                    // Whether or not the call returns, throw null ends the branch here with a
                    // NullPointerException.
                    throw null;
                }
            }
            case 1: {
                ads_mobile_sdk.ui1 interstitial = (ads_mobile_sdk.ui1) this.ad;
                Context context = interstitial.d.b();
                if (context == null) {
                    context = interstitial.c_3;
                }
                synchronized (this.lock) {
                    AndroidVersion.throwUninitialized("interstitialAd");
                    throw null;
                }
            }
            default: {
                ads_mobile_sdk.xh appOpen = (ads_mobile_sdk.xh) this.ad;
                Context context = appOpen.d.b();
                if (context == null) {
                    context = appOpen.c_3;
                }
                synchronized (this.lock) {
                    AndroidVersion.throwUninitialized("appOpenAd");
                    throw null;
                }
            }
        }
    }
}
