/*
 * Multiplexes window layout callbacks onto the WindowLayoutComponent. Each activity gets one
 * ActivityLayoutListener registered with the component, and every callback added for that activity
 * joins that listener. Two maps, guarded by one lock, link each activity to its listener and each
 * callback back to its activity so that removal can find it. When an activity's last callback is
 * removed, its listener is unregistered and dropped, and the next addListener for that activity
 * registers a fresh one.
 */
package app.util;

import android.app.Activity;

import androidx.window.extensions.layout.WindowLayoutComponent;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutAdapter implements LayoutInfoBackend {
    public final WindowLayoutComponent component;
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Maps each activity to its shared ActivityLayoutListener, with at most one entry per
     * activity.
     */
    public final LinkedHashMap consumersByActivity = new LinkedHashMap();
    /**
     * Maps each callback to the activity it was added for; removeListener uses this to find it.
     */
    public final LinkedHashMap activityByListener = new LinkedHashMap();

    public WindowLayoutAdapter(WindowLayoutComponent windowLayoutComponent) {
        this.component = windowLayoutComponent;
    }

    @Override
    public final void addListener(Activity activity, CallbackExecutor executor, LayoutInfoCallback callback) {
        ReentrantLock reentrantLock = this.lock;
        try {
            reentrantLock.lock();
            // An existing listener for the activity is reused, so the component sees one
            // registration per activity however many callbacks are added.
            ActivityLayoutListener existingListener = (ActivityLayoutListener) this.consumersByActivity.get(activity);
            UnitResult result = null;
            if (existingListener != null) {
                existingListener.addCallback(callback);
                this.activityByListener.put(callback, activity);
                result = UnitResult.INSTANCE;
            }
            // For the first callback of an activity, the listener is stored and given the callback
            // before it is registered with the component.
            if (result == null) {
                ActivityLayoutListener newListener = new ActivityLayoutListener(activity);
                this.consumersByActivity.put(activity, newListener);
                this.activityByListener.put(callback, activity);
                newListener.addCallback(callback);
                this.component.addWindowLayoutInfoListener(activity, newListener);
            }
            reentrantLock.unlock();
        } catch (Throwable th) {
            reentrantLock.unlock();
            throw th;
        }
    }

    @Override
    public final void removeListener(ValueConsumer consumer) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            Activity activity = (Activity) this.activityByListener.get(consumer);
            // A consumer that was never added is ignored.
            if (activity != null) {
                ActivityLayoutListener listener = (ActivityLayoutListener) this.consumersByActivity.get(activity);
                if (listener != null) {
                    Set set = listener.listeners;
                    // The listener's own lock guards its set and is taken while the adapter lock
                    // is held.
                    ReentrantLock reentrantLock2 = listener.lock;
                    reentrantLock2.lock();
                    try {
                        set.remove(consumer);
                    } finally {
                        reentrantLock2.unlock();
                    }
                    // Emptiness is checked after the inner lock has been released, while the
                    // adapter lock is still held.
                    if (set.isEmpty()) {
                        this.component.removeWindowLayoutInfoListener(listener);
                        // a later callback for the activity registers a new listener
                        this.consumersByActivity.remove(activity);
                    }
                }
                // The consumer's mapping is dropped whether or not its listener was found.
                this.activityByListener.remove(consumer);
            }
        } finally {
            reentrantLock.unlock();
        }
    }
}
