/* Stand-in for an obfuscated class of the mobile ads SDK (a flag value type) that ConsentParams names. */
package ads_mobile_sdk;

public final class ao {
    public static ao a$5;
}
