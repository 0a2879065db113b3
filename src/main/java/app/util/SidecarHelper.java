/*
 * Static access to the window sidecar. getSidecar asks SidecarProvider for its implementation.
 * loadSidecarVersion parses the provider's API version string and returns null when that string is
 * null or empty, or when the provider classes are absent (NoClassDefFoundError) or report
 * UnsupportedOperationException.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.window.sidecar.SidecarInterface;
import androidx.window.sidecar.SidecarProvider;

public abstract class SidecarHelper {

    public static SidecarInterface getSidecar(final Context  context) {
        // Passes the application context rather than the given one, so the implementation is not
        // tied to a shorter-lived component.
        return SidecarProvider.getSidecarImpl(context.getApplicationContext());
    }

    public static androidx.window.core.Version loadSidecarVersion() {
        try {
            final String apiVersion=SidecarProvider.getApiVersion();
            if (!TextUtils.isEmpty(apiVersion)) {
                androidx.window.core.Version.Companion defaultVersion = androidx.window.core.Version.Companion;
                return androidx.window.core.Version.parse(apiVersion);
            }
        } catch (NoClassDefFoundError | UnsupportedOperationException e) {
            return null;
        }
        return null;
    }
}
