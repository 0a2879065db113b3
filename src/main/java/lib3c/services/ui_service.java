/*
 * Bound-only service: each bind returns a new ServiceBinder attached as its own local interface
 * under the descriptor "lib3c.services.ui_interface".
 */
package lib3c.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util.ServiceBinder;

public class ui_service extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        ServiceBinder binder = new ServiceBinder();
        binder.attachInterface(binder, "lib3c.services.ui_interface");
        return binder;
    }
}
