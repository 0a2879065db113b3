package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;

import lib3c.app.explorer.explorer;
import lib3c.networks.lib3c_wifi_receiver;

/**
 * Shown while Wi-Fi comes up for a network folder: waits up to 20 seconds for a Wi-Fi connection,
 * woken by lib3c_wifi_receiver on each Wi-Fi state change, then lists the folder either way (a
 * failed listing reports its own error).
 */
public final class WifiProgressTask extends BackgroundTask implements WifiListener {
    public final WifiEnableTask request;
    public final explorer explorer;

    public WifiProgressTask(WifiEnableTask request, explorer explorer, String title) {
        super(explorer, title, 0);
        this.request = request;
        this.explorer = explorer;
    }

    @Override
    public void doInBackground() {
        ConnectivityManager cm = (ConnectivityManager) explorer.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // held here until the wait ends: the receiver keeps its listener only weakly
        lib3c_wifi_receiver receiver = new lib3c_wifi_receiver(explorer.getApplicationContext(), this);
        long end = SystemClock.elapsedRealtime() + 20000;
        while (cm != null && !task.isCancelled() && SystemClock.elapsedRealtime() < end) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) break;
            synchronized (this) {
                try {
                    wait(500);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        receiver.appContext.unregisterReceiver(receiver);
    }

    @Override
    public synchronized void onWifiChanged() {
        notifyAll();
    }

    @Override
    public void onPostExecute(Object result) {
        dismissProgress();
        if (!explorer.isFinishing()) {
            explorer.loadListing(request.useRoot);
        }
    }
}
