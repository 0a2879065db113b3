/* Stand-in for the device-supplied window extensions layout component (compile-only in androidx.window). */
package androidx.window.extensions.layout;

public interface WindowLayoutComponent {
    void addWindowLayoutInfoListener(android.app.Activity activity, java.util.function.Consumer listener);
    void removeWindowLayoutInfoListener(java.util.function.Consumer listener);
}
