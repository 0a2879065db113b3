/*
 * Static helpers for Android's back-invoked dispatcher; dispatcher and callback arrive as Object
 * and are cast, so a wrong type throws ClassCastException.
 */
package app.util;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackInvokedCompat {
    
    /**
     * PRIORITY_OVERLAY ranks this callback above default-priority ones.
     */
    public static void registerCallback(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher)dispatcher).registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, (OnBackInvokedCallback)callback);
    }
    
    public static void unregisterCallback(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher)dispatcher).unregisterOnBackInvokedCallback((OnBackInvokedCallback)callback);
    }
    
    public static OnBackInvokedDispatcher findDispatcher(View view) {
        return view.findOnBackInvokedDispatcher();
    }
    
    /**
     * A null runnable fails here rather than on the first back event.
     */
    public static OnBackInvokedCallback wrapCallback(Runnable runnable) {
        Objects.requireNonNull(runnable);
        return runnable::run;
    }
    
}
