/*
 * Stand-in for Play services, datatransport and Play Core internals (the dynamite binder proxy
 * base, IObjectWrapper, ConnectionResult, BaseGmsClient, the backend registry's helpers, the
 * split-install receiver and logger) that the copies bundled in app/util name.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.gms.common.ConnectionResult;

abstract class BaseBinderProxy {
    private final IBinder binder;
    private final String descriptor;
    BaseBinderProxy(IBinder binder, String descriptor, int kind) {
        this.binder = binder;
        this.descriptor = descriptor;
    }
    final Parcel obtainParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }
    final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }
}

interface RemoteObject extends android.os.IInterface {
}

abstract class RemoteObjectStub extends android.os.Binder implements RemoteObject {
    static RemoteObject asInterface(IBinder binder) {
        // Gives null for every binder in this stub, where Play services' IObjectWrapper.Stub
        // returns a local interface or wraps the binder in a proxy.
        return null;
    }
}

final class ParcelUtils {
    static void writeInterface(Parcel data, android.os.IInterface value) {
        data.writeStrongBinder(value == null ? null : value.asBinder());
    }
}

interface ConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
}

abstract class RemoteServiceClient {
    abstract void getRemoteService(Object accountAccessor, java.util.Set scopes);
    abstract java.util.Set getScopes();
    abstract ConnectionFailedListener getOnConnectionFailedListener();
}

final class BackendSettings {
    Object context;
    Object wallClock;
    Object monotonicClock;
}

final class FactoryStore {
    FactoryStore(int kind, Context context) {
    }
    CctBackendFactory getFactory(String name) {
        // Never finds a factory here; the datatransport registry looks the name up among backends
        // declared in the app's manifest metadata.
        return null;
    }
}

interface BackendInstance {
}

final class BackendContext {
    BackendContext(Context context, DatabaseConfig wallClock, DatabaseConfig monotonicClock, String name) {
    }
}

final class RegistryReceiver extends BroadcastReceiver {
    RegistryReceiver(int kind, Object owner) {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

final class PlayLogger {
    PlayLogger(String tag) {
    }
}

final class InstallDispatcher {
    static final InstallDispatcher INSTANCE = new InstallDispatcher();
}

final class InstallStateUpdate {
}

interface InstallStateListener {
    void onStateUpdate(InstallStateUpdate update);
}

final class ReceiverCompat {
    static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
