/* Stand-in for an obfuscated class of the mobile ads SDK that the bundled copies in app/util name; only the members they use. */
package ads_mobile_sdk;

public final class vr0 {
}
