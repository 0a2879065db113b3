/* Stand-in for an obfuscated class of the mobile ads SDK (protobuf's empty byte array) that ValueMappings names. */
package ads_mobile_sdk;

public final class rb1 {
    public static final byte[] a = new byte[0];
}
