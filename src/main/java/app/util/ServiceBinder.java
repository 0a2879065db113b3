package app.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder handed to clients binding the ui service; it is its own interface.
 */
public final class ServiceBinder extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
