/* Stand-in for an obfuscated class of the mobile ads SDK (its flag reader) that ConsentParams extends; no flags here, so the default comes back. */
package ads_mobile_sdk;

public class yu {
    public yu(Object client) {
    }
    public final Object a(String key, Object fallback, ao type) {
        return fallback;
    }
}
