package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Connection to a Wi-Fi helper service: type 1 the helper app "ccc71.ws" (RemoteHelper), type 0
 * the older helper (LegacyRemoteHelper), found by its action in whatever package declares it.
 * The service is looked up by its interface name, which is also the binder's interface token.
 */
public final class HelperConnection implements ServiceConnection {
    public final Context context;
    public final int type;
    public final String descriptor;
    public volatile Object service;
    public boolean bound;

    public HelperConnection(Context context, int type) {
        this.context = context;
        this.type = type;
        this.descriptor = (type == 1 ? RemoteHelper.class : LegacyRemoteHelper.class).getName();
    }

    /**
     * Binds and waits up to 5 seconds for the service. Not on the main thread: the connection is
     * delivered there.
     */
    public void bind() {
        Intent intent = new Intent(descriptor);
        if (type == 1) {
            intent.setPackage("ccc71.ws");
        }
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found.isEmpty()) {
            return;
        }
        ServiceInfo info = found.get(0).serviceInfo;
        intent.setClassName(info.packageName, info.name);
        synchronized (this) {
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            if (bound && service == null) {
                try {
                    wait(5000);
                } catch (InterruptedException e) {
                    // give up waiting
                }
            }
        }
    }

    public void release() {
        if (bound) {
            bound = false;
            service = null;
            context.unbindService(this);
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = new Proxy(binder, descriptor);
        notifyAll();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    // Calls into either helper service through its binder.
    public static final class Proxy implements RemoteHelper, LegacyRemoteHelper {
        public final IBinder remote;
        public final String descriptor;

        public Proxy(IBinder remote, String descriptor) {
            this.remote = remote;
            this.descriptor = descriptor;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void setWifiEnabled(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(descriptor);
                data.writeInt(enabled ? 1 : 0);
                remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
