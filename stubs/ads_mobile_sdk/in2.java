/* Stand-in for an obfuscated class of the mobile ads SDK that the bundled copies in app/util name; only the members they use. */
package ads_mobile_sdk;

/** The SDK's copy of protobuf's empty list. */
public final class in2 {
    public static java.util.List e;
}
