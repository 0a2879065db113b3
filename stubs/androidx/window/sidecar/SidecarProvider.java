/* Stand-in for the device-supplied window sidecar provider (compile-only in androidx.window). */
package androidx.window.sidecar;

public final class SidecarProvider {
    public static SidecarInterface getSidecarImpl(android.content.Context context) {
        throw new NoClassDefFoundError("androidx.window.sidecar");
    }
    public static String getApiVersion() {
        throw new NoClassDefFoundError("androidx.window.sidecar");
    }
}
