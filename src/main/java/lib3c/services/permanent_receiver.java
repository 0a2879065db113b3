/*
 * Starts a subclass's service after boot or an app update, or disables this receiver component
 * when the subclass reports the service isn't needed. permanent_service calls updateServiceState
 * to start or stop the service and to enable or disable the receiver in one step. Subclasses
 * supply isServiceRequired and getServiceClass.
 */
package lib3c.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.util.AndroidVersion;

import lib3c.lib3c_root;

/**
 * Permanent receiver, starts its permanent service on boot and package update
 * or disables itself when the service is not required
 */
public abstract class permanent_receiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // lib3c_root is initialised from this context when nothing has set its application context
        // yet, since a broadcast can arrive in a freshly started process.
        if (lib3c_root.appContext == null) lib3c_root.init(context);

        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }

        // Only these two actions act; any other action, or a null intent, does nothing.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            if (isServiceRequired()) {
                AndroidVersion.startService(context, new Intent(context, getServiceClass()), false);
            } else {
                // DONT_KILL_APP keeps the running process alive while the component state changes;
                // once disabled, this receiver gets no further boot broadcasts.
                context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, getClass()), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }

    public final void updateServiceState(permanent_service service) {
        if (isServiceRequired()) {
            AndroidVersion.startService(service, new Intent(service, getServiceClass()), false);
            // Re-enables the receiver, so a disable from an earlier run is undone and the service
            // is started again after the next boot.
            service.getPackageManager().setComponentEnabledSetting(new ComponentName(service, getClass()), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            service.stopService(new Intent(service, getServiceClass()));
            service.getPackageManager().setComponentEnabledSetting(new ComponentName(service, getClass()), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    public abstract boolean isServiceRequired();

    public abstract Class getServiceClass();
}
