/* Stand-in for an obfuscated class of the mobile ads SDK (JSON getters with a default) that AndroidVersion names; no ads here, so the default comes back. */
package ads_mobile_sdk;

public final class d62 {
    public static String a(Object object, String key, String fallback) {
        return fallback;
    }
    public static int a(Object object, String key, int fallback) {
        return fallback;
    }
}
