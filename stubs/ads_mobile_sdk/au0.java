/* Stand-in for an obfuscated class of the mobile ads SDK that the bundled copies in app/util name; only the members they use. */
package ads_mobile_sdk;

/** The SDK's copy of GeneratedMessageLite.Builder; b = instance, b() = copyOnWrite, a = addAll. */
public class au0 {
    public cu0 b;
    public au0(cu0 message) {
        b = message;
    }
    public final void b() {
    }
    public static void a(Iterable values, java.util.List list) {
        throw new UnsupportedOperationException();
    }
}
