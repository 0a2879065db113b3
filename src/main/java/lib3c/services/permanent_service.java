/*
 * Runs a subclass's work while the matching permanent_receiver says the service is required. Each
 * start reloads Prefs and then either calls onServiceStart and stays sticky, or calls
 * onServiceStop, stops itself and lets a receiver instance stop the service and disable the
 * component. When the service is destroyed or its task is removed, it sets an alarm to restart
 * itself a second later if it is still required. Each required check builds a new receiver from
 * getReceiverClass.
 */
package lib3c.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import app.util.AndroidVersion;
import app.util.ErrorLogger;
import app.util.Prefs;

import lib3c.lib3c_root;

/**
 * Service that keeps running while its receiver reports it as required,
 * and schedules its own restart when stopped
 */

public abstract class permanent_service extends Service {
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (lib3c_root.appContext == null) lib3c_root.init(this);

        Prefs.load(this);

        // Check we should run
        if (isServiceRequired()) {
            onServiceStart();
            // START_STICKY asks the system to recreate the service after killing it for memory.
            return START_STICKY;
        }
        onServiceStop();
        // Just stop
        stopSelf();
        // newInstance needs an accessible no-argument constructor on the receiver class; a failure
        // here is logged and the method still returns START_NOT_STICKY.
        try {
            permanent_receiver receiver = (permanent_receiver) getReceiverClass().newInstance();
            // Stops this service through the receiver and disables the receiver component, so boot
            // no longer starts the service.
            receiver.updateServiceState(this);
        } catch (Exception e) {
            Log.e("3c.services", "Failed to update service required state", e);
            ErrorLogger.log("Failed to update service required state");
            ErrorLogger.logException(e, true);
        }
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        Prefs.load(this);
        // Reschedule a restart for ourselves in a second
        rescheduleRestart();
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task from recents also triggers a restart alarm, through the same
        // required check.
        rescheduleRestart();
    }

    public final void rescheduleRestart()
    {
        // When the service is no longer required, no alarm is set and onServiceStop runs instead.
        if (isServiceRequired()) {
            // Reschedule a restart for ourselves in a second
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Using request code 1 with the same service intent makes repeated calls replace a
            // single pending restart instead of stacking several.
            PendingIntent restartService = PendingIntent.getService(this, 1, new Intent(this, getClass()), PendingIntent.FLAG_IMMUTABLE);
            // The delay is one second, expressed in milliseconds.
            long restart_delay = 1*1000L;
            try {
                // From Android 12 (S) onward, exact alarms need permission; when
                // canScheduleExactAlarms reports it missing, the inexact setAndAllowWhileIdle is
                // used and the restart may come later than one second.
                if (AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.S)) {
                    if (alarmManager.canScheduleExactAlarms()) {
                        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and
                        // wakes the device; the AllowWhileIdle variants still fire during Doze.
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + restart_delay, restartService);
                    } else {
                        alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + restart_delay, restartService);
                    }
                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + restart_delay, restartService);
                }
            } catch (Exception e) {
                // Any exception while scheduling is logged, and the service is then left without a
                // pending restart.
                ErrorLogger.log("Cannot reschedule needed service restart");
                ErrorLogger.logException(e, true);
                Log.w("3c.services", "Cannot reschedule needed service restart.", e);
            }
        } else {
            onServiceStop();
        }
    } // rescheduleRestart

    /**
     * Check if service is required to remain running
     *
     * @return boolean if service should be running
     */
    public final boolean isServiceRequired() {
        try {
            // A fresh receiver is built on every check, so the answer cannot depend on state kept
            // in a particular receiver object.
            permanent_receiver receiver = (permanent_receiver) getReceiverClass().newInstance();
            return receiver.isServiceRequired();
        } catch (Exception e) {
            Log.e("3c.services", "Failed to check service required state", e);
            ErrorLogger.log("Failed to check service required state");
            ErrorLogger.logException(e, true);
            // A failure to build or query the receiver counts as not required, which leads callers
            // to stop the service.
            return false;
        }
    }

    /**
     * Called when the service is required and starts running
     */
    public abstract void onServiceStart();
    /**
     * Called when the service is not required anymore
     */
    public abstract void onServiceStop();

    public abstract Class getReceiverClass();
} // permanent_service
