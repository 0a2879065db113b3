/*
 * Processes messages from progress clients of the progress service on the given looper. Each
 * message first peeks at the head of the shared lib3c_progress_service.tasks list under that
 * list's lock. With no task, it replies with message 1 to the sender and, if the list is still
 * empty, stops the service and may cancel its notification. Otherwise msg.what attaches, finishes
 * or detaches the client for that head task. context and serviceClass are dereferenced without
 * checks and must be set before any message arrives.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import lib3c.ui.progress.lib3c_progress_service;

public final class ProgressServiceHandler extends Handler {
    public Class serviceClass;

    public ProgressServiceHandler(Looper looper) {
        super(looper);
    }

    public Context context;

    @Override
    public void handleMessage(Message msg) {
        ArrayList tasks = lib3c_progress_service.tasks;
        ProgressTask dialog;
        // Only the peek is locked; the head task itself is used after the lock is released.
        synchronized (tasks) {
            if (!tasks.isEmpty()) {
                dialog = (ProgressTask) tasks.get(0);
            } else {
                dialog = null;
            }
        }
        if (dialog == null) {
            // No task left: tell the client to stop
            try {
                Message reply = Message.obtain(null, 1);
                Messenger replyTo = msg.replyTo;
                replyTo.send(reply);
            } catch (RemoteException e) {
                Log.w("3c.ui", "lib3c_progress_service - failed to  send cancel message to unbound client", e);
            }
            // Re-checked because the lock was released after the peek; a task added in the
            // meantime keeps the service running.
            if (lib3c_progress_service.tasks.isEmpty()) {
                // Stop the service once no task is left
                final Context appCtx = context;
                appCtx.getApplicationContext().stopService(new Intent(appCtx.getApplicationContext(), serviceClass));
                // Remove the progress notification on Android 14+ or without foreground service permission
                if (AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ||
                        context.checkCallingOrSelfPermission("android.permission.FOREGROUND_SERVICE")
                                != PackageManager.PERMISSION_GRANTED) {
                    Context ctx = appCtx.getApplicationContext();
                    NotificationHelper ns = new NotificationHelper(ctx);
                    // The cancel uses a null tag and id 4 and is skipped when notifications are
                    // disabled.
                    if (ns.notificationManager.areNotificationsEnabled()) ns.notificationManager.cancel(null, 4);
                }
            }
            return;
        }

        switch (msg.what) {
            case 0: { // client attached
                // The sender's messenger is kept so later replies can reach the attached client;
                // the service is started again after showing the task.
                dialog.replyTo = msg.replyTo;
                dialog.clientBound = true;
                lib3c_progress_service.showTask(dialog);
                AndroidVersion.startService(context, new Intent(context.getApplicationContext(), serviceClass), false);
                break;
            }
            case 1: { // client finished
                dialog.replyTo = null;
                // Marks the task's controller inactive and drops the reply messenger while leaving
                // clientBound as it was.
                dialog.controller.setActive(false);
                break;
            }
            case 2: { // client detached
                dialog.replyTo = null;
                dialog.clientBound = false;
                AndroidVersion.startService(context, new Intent(context.getApplicationContext(), serviceClass), false);
                break;
            }
            default: {
                // Logs the head task's hash and title rather than the unrecognised msg.what value.
                Log.e("3c.ui", "lib3c_progress_service - unknown message id " + dialog.hashCode() + " " + dialog.title);
                break;
            }
        }
    }

}
