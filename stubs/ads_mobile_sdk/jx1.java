/* Stand-in for an obfuscated class of the mobile ads SDK that AndroidVersion names; only the member it reads. */
package ads_mobile_sdk;

public final class jx1 {
    public static int h;
}
