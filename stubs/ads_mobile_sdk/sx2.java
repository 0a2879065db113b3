/* Stand-in for an obfuscated class of the mobile ads SDK (a reward item: type and amount) that AndroidVersion names. */
package ads_mobile_sdk;

public final class sx2 {
    public final String a;
    public final int b;
    public sx2(String type, int amount) {
        this.a = type;
        this.b = amount;
    }
}
