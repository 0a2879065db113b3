/* Stand-in for the device-supplied window sidecar interface (compile-only in androidx.window). */
package androidx.window.sidecar;

public interface SidecarInterface {
}
