package lib3c.networks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.util.WifiListener;

import java.lang.ref.WeakReference;

/**
 * Forwards Wi-Fi state-change broadcasts to a listener held only through a weak reference, so the
 * receiver does not keep the listener alive. The two-argument constructor registers the receiver
 * on the application context. Once the listener has been garbage collected, the next broadcast
 * unregisters the receiver.
 */
public class lib3c_wifi_receiver extends BroadcastReceiver {
    public WeakReference<WifiListener> listener;
    public Context appContext;

    public lib3c_wifi_receiver() {
        // Empty constructor for manifest registration
    }

    public lib3c_wifi_receiver(Context context, WifiListener listener) {
        this.listener = new WeakReference<>(listener);
        // The application context is kept for registering and unregistering, so the receiver is
        // not tied to an activity context passed in.
        this.appContext = context.getApplicationContext();

        appContext.registerReceiver(this, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // When built by the empty constructor, listener is null and the unregister path runs.
        WifiListener listener = this.listener == null ? null : this.listener.get();
        if (listener == null) {
            try {
                // appContext is null for an instance built by the empty constructor; the resulting
                // exception is caught below and only logged.
                appContext.unregisterReceiver(this);
            }
            catch (Throwable e) {
                Log.e("3c.networks", "Could not unregister at_wifi ", e);
            }
        } else {
            listener.onWifiChanged();
        }
    }
}
