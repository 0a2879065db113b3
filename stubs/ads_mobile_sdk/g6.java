/* Stand-in for an obfuscated class of the mobile ads SDK that the bundled copies in app/util name; only the members they use. */
package ads_mobile_sdk;

/** A message with a bit field, a timestamp and a repeated field. */
public final class g6 extends cu0 {
    public static int b(g6 m) {
        return 0;
    }
    public static void d(g6 m, int bits) {
    }
    public static void f(g6 m, long value) {
    }
    public static <T extends java.util.List> T c(g6 m) {
        return null;
    }
    public static void g(g6 m, java.util.List items) {
    }
}
