/*
 * Stand-in for androidx.window's SidecarCompat under the name WindowLayoutTracker gives it, held
 * as the library's ExtensionInterfaceCompat: d = setExtensionCallback, c = register,
 * b = onWindowLayoutChangeListenerRemoved.
 */
package androidx.window.layout;

public abstract class a implements ExtensionInterfaceCompat {
    public abstract void d(Object callback);
    public abstract void c(android.os.IBinder token, android.app.Activity activity);
    public abstract void b(android.app.Activity activity);
}
