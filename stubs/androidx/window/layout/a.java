/*
 * Stand-in for the shrunk name WindowLayoutTracker gives androidx.window's SidecarCompat:
 * d = setExtensionCallback, c = onWindowLayoutChangeListenerAdded, b = ...Removed.
 */
package androidx.window.layout;

public abstract class a implements app.util.LayoutExtension {
    public abstract void d(Object callback);
    public abstract void c(android.os.IBinder token, android.app.Activity activity);
    public abstract void b(android.app.Activity activity);
}
