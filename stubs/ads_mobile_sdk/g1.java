/* Stand-in for an obfuscated class of the mobile ads SDK that the bundled copies in app/util name; only the members they use. */
package ads_mobile_sdk;

/** A message with a map field: c = the map, s() = its mutable form. */
public final class g1 extends cu0 {
    public static java.util.Map c(g1 m) {
        return null;
    }
    public java.util.Map s() {
        return null;
    }
}
