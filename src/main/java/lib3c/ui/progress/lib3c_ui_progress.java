/*
 * Shows a BackgroundTask's progress in a dialog that Back cannot close and that reports to
 * lib3c_progress_service while it is on screen. onStart binds through the application context,
 * onServiceConnected sends the attach code with this dialog's client Messenger as replyTo, and
 * onStop sends the detach code, unbinds and clears service. Replies arrive on the main looper in
 * handleMessage, which may retitle or dismiss the dialog.
 */
package lib3c.ui.progress;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import app.util.BackgroundTask;

/**
 * Progress dialog of a BackgroundTask; instances lists the dialogs on screen. Cancel stops the
 * task. While shown it is the client of lib3c_progress_service: it attaches (what 0) and gets the
 * head task's title back, and detaches (what 2) when it goes; the service answers what 1 once no
 * task is left, and stops.
 */
public class lib3c_ui_progress extends ProgressDialog implements DialogInterface.OnClickListener, ServiceConnection, Handler.Callback {
    /**
     * Static and shared by every dialog; a dialog is in it only between onStart and onStop.
     */
    public static final ArrayList<lib3c_ui_progress> instances = new ArrayList<>();
    public final BackgroundTask owner;
    /**
     * The Handler runs on the main looper with this as its callback, so service replies touch the
     * dialog on the UI thread.
     */
    public final Messenger client = new Messenger(new Handler(Looper.getMainLooper(), this));
    /**
     * Null until onServiceConnected and again after onStop or a disconnect; send skips its work
     * while it is null.
     */
    public Messenger service;

    public lib3c_ui_progress(Context context, BackgroundTask owner) {
        super(context);
        this.owner = owner;
        setTitle(owner.title);
        if (owner.iconRes != 0) {
            setIcon(owner.iconRes);
        }
        setIndeterminate(owner.indeterminate);
        // An indeterminate task gets a spinner, a determinate one a horizontal bar.
        setProgressStyle(owner.indeterminate ? STYLE_SPINNER : STYLE_HORIZONTAL);
        // Back and outside touches do nothing; the dialog closes only through the Cancel button,
        // when owner.cancelable is set, or through a what 1 reply.
        setCancelable(false);
        if (owner.cancelable) {
            setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The task is marked inactive before complete(null) runs, so its completion already sees
        // it stopped.
        owner.setActive(false);
        owner.complete(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        instances.add(this);
        Context app = getContext().getApplicationContext();
        // Binding through the application context ties the connection to the application rather
        // than to the activity; BIND_AUTO_CREATE creates the service if it is not running.
        app.bindService(new Intent(app, lib3c_progress_service.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        instances.remove(this);
        // The detach is sent before unbinding while service is still set; if the connection never
        // came, send returns without sending.
        send(2);
        getContext().getApplicationContext().unbindService(this);
        service = null;
        super.onStop();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = new Messenger(binder);
        // Attach as soon as the binder arrives; the service replies with the head task's title.
        send(0);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    private void send(int what) {
        if (service == null) {
            return;
        }
        Message msg = Message.obtain(null, what);
        // replyTo tells the service where to answer: this dialog's main-looper handler.
        msg.replyTo = client;
        try {
            service.send(msg);
        } catch (RemoteException e) {
            Log.w("3c.ui", "lib3c_ui_progress - failed to reach the progress service", e);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            setTitle((CharSequence) msg.obj);
        } else if (msg.what == 1 && isShowing()) {
            dismiss();
        }
        // Every message, including unknown codes, is reported handled.
        return true;
    }
}
