package app.util;

/**
 * Told by lib3c_wifi_receiver each time the Wi-Fi state changes, for as long as it is alive.
 */
public interface WifiListener {
    void onWifiChanged();
}
