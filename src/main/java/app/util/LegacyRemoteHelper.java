package app.util;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The older helper service, tried when the helper app is not installed. Calls go through
 * HelperConnection.Proxy.
 */
public interface LegacyRemoteHelper extends IInterface {
    void setWifiEnabled(boolean enabled) throws RemoteException;
}
