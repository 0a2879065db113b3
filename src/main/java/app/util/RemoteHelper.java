package app.util;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The helper app's service (API 29 and up), which switches Wi-Fi for this app. Calls go through
 * HelperConnection.Proxy.
 */
public interface RemoteHelper extends IInterface {
    void setWifiEnabled(boolean enabled) throws RemoteException;
}
