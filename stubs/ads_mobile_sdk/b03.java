/* Stand-in for an obfuscated class of the mobile ads SDK (the lock an ad is shown under) that AdPresentTask names. */
package ads_mobile_sdk;

public final class b03 {
}
