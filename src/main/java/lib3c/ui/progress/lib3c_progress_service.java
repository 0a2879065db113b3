/*
 * Keeps one process-wide queue of ProgressTask objects and a Messenger whose handler runs on the
 * main looper. Binding clients receive that Messenger's binder and talk to ProgressServiceHandler
 * through it. showTask pushes a task's title back to the client Messenger stored in the task's
 * replyTo.
 */
package lib3c.ui.progress;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import app.util.ProgressServiceHandler;
import app.util.ProgressTask;

/**
 * Holds the queued progress tasks; clients bind and talk to it through ProgressServiceHandler.
 */
public class lib3c_progress_service extends Service {
    /**
     * Static, so the queue does not depend on any one service instance and is reachable by
     * ProgressServiceHandler and by tests.
     */
    public static final ArrayList<ProgressTask> tasks = new ArrayList<>();
    public Messenger messenger;

    /**
     * Sends the task's title to its bound client (what 0).
     */
    public static void showTask(ProgressTask task) {
        try {
            // what 0 is the code lib3c_ui_progress.handleMessage reads as a title update, with the
            // title in obj.
            Message msg = Message.obtain(null, 0);
            msg.obj = task.title;
            task.replyTo.send(msg);
        } catch (RemoteException e) {
            // A failed send, such as to a client process that has gone, is only logged and the
            // task stays queued.
            Log.w("3c.ui", "lib3c_progress_service - failed to show task " + task.title, e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler receives the service and its class before the Messenger wraps it, so any
        // message arriving after a bind already sees both.
        ProgressServiceHandler handler = new ProgressServiceHandler(getMainLooper());
        handler.context = this;
        handler.serviceClass = getClass();
        messenger = new Messenger(handler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // messenger is set in onCreate, which Android runs before onBind, so this never returns
        // from a null field.
        return messenger.getBinder();
    }
}
