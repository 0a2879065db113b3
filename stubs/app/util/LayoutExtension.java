/* Stand-in for androidx.window's ExtensionInterfaceCompat as WindowLayoutTracker holds it (public: the shrunk androidx.window.layout.a implements it). */
package app.util;

public interface LayoutExtension {
}
