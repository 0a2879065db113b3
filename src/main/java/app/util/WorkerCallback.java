package app.util;

/**
 * Callback handed to a worker, of several kinds chosen by the kind given at construction (12:
 * progress of a copy into a pipe).
 */
public class WorkerCallback {
    public final int kind;

    public WorkerCallback(int kind) {
        this.kind = kind;
    }

    // Kinds 27 and 28: asks the bound Wi-Fi helper service (the helper app's, or the older one)
    // to switch Wi-Fi on.
    public void onHelper(RemoteHelper helper) throws android.os.RemoteException {
        helper.setWifiEnabled(true);
    }

    public void onLegacyHelper(LegacyRemoteHelper helper) throws android.os.RemoteException {
        helper.setWifiEnabled(true);
    }
}
