/*
 * Client-side binder proxy with two remote factory calls that marshal identical arguments and
 * differ only in transaction code, 2 or 3. Each call writes the first interface, a fixed module
 * name string, the int and the second interface in that order, then reads a binder from the reply
 * and wraps it as a RemoteObject.
 */
package app.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CronetDynamiteProxy extends BaseBinderProxy {
    public CronetDynamiteProxy(IBinder binder, String descriptor, int i) {
        super(binder, descriptor, i);
    }

    public final RemoteObject newEngine(RemoteObjectStub first, int i, RemoteObjectStub second) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeInterface(data, first);
        data.writeString("com.google.android.gms.cronet_dynamite");
        data.writeInt(i);
        ParcelUtils.writeInterface(data, second);
        // The reply binder must be read before the reply parcel is recycled, because a recycled
        // parcel returns to the pool and may be reused.
        Parcel reply = transact(2, data);
        RemoteObject result = RemoteObjectStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final RemoteObject newLoader(RemoteObjectStub first, int i, RemoteObjectStub second) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeInterface(data, first);
        data.writeString("com.google.android.gms.cronet_dynamite");
        data.writeInt(i);
        ParcelUtils.writeInterface(data, second);
        Parcel reply = transact(3, data);
        RemoteObject result = RemoteObjectStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
