/*
 * Tracks which activities have layout consumers and registers those activities with an androidx
 * window layout component. addListener and removeListener both hold the static LOCK while editing
 * listeners, a list of ActivityHolder records pairing an activity, its activityFilter and a
 * consumer. An activity is handed to the component only for its first listener and released
 * through b only after its last listener is removed. Without a component, addListener answers at
 * once with an empty WindowLayoutInfo and stores nothing, and removeListener does nothing.
 */
package app.util;

import android.app.Activity;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import androidx.window.layout.ExtensionInterfaceCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutTracker implements WindowListenerApi {
    
    public static volatile WindowLayoutTracker INSTANCE;
    /**
     * Shared by every instance, so add and remove calls on different trackers also exclude one
     * another.
     */
    public static final ReentrantLock LOCK = new ReentrantLock();
    public final ExtensionInterfaceCompat windowLayoutComponent;
    /**
     * One ActivityHolder per addListener call; an activity appears once for each of its consumers.
     */
    public final CopyOnWriteArrayList listeners;

    public WindowLayoutTracker(androidx.window.layout.a windowLayoutComponent) {
        this.windowLayoutComponent = windowLayoutComponent;
        this.listeners = new CopyOnWriteArrayList();
        if (windowLayoutComponent == null) {
            return;
        }
        // With no component no callback is registered, and the listener methods take their null
        // branches.
        windowLayoutComponent.d(new LayoutCallback(23, (Object) this));
    }

    @Override
    public final void addListener(Activity activity, java.util.concurrent.Executor activityFilter, androidx.core.util.Consumer consumer) {
        ActivityHolder activityHolder;
        ExtensionInterfaceCompat windowLayoutComponent;
        ReentrantLock reentrantLock = LOCK;
        reentrantLock.lock();
        try {
            windowLayoutComponent = this.windowLayoutComponent;
            if (windowLayoutComponent == null) {
                // The consumer is called while LOCK is held, and the activityFilter argument is
                // not used in this branch.
                consumer.accept(new androidx.window.layout.WindowLayoutInfo(java.util.Collections.emptyList()));
                return;
            }
            CopyOnWriteArrayList copyOnWriteArrayList = this.listeners;
            boolean isListening = false;
            // The scan runs only over a non-empty list and stops at the first holder for this
            // activity.
            if (copyOnWriteArrayList == null || !copyOnWriteArrayList.isEmpty()) {
                Iterator iterator = copyOnWriteArrayList.iterator();
                while (iterator.hasNext()) {
                    if (((ActivityHolder) iterator.next()).activity.equals(activity)) {
                        isListening = true;
                        break;
                    }
                }
            }
            // The new holder is appended before the lookup below, and since a match exists the
            // first holder found is an earlier one, never the new one.
            activityHolder = new ActivityHolder(activity, activityFilter, consumer);
            copyOnWriteArrayList.add(activityHolder);
            // An already tracked activity is not passed to c again. The new listener gets the
            // first matching holder's lastInfo, only if one has been recorded.
            if (isListening) {
                // reuse the last layout already known for this activity
                Iterator iterator2 = copyOnWriteArrayList.iterator();
                Object match;
                while (true) {
                    if (!iterator2.hasNext()) {
                        match = null;
                        break;
                    }
                    Object next = iterator2.next();
                    if (activity.equals(((ActivityHolder) next).activity)) {
                        match = next;
                        break;
                    }
                }
                ActivityHolder activityHolder2 = (ActivityHolder) match;
                androidx.window.layout.WindowLayoutInfo windowLayoutInfo = null;
                if (activityHolder2 != null) {
                    windowLayoutInfo = activityHolder2.lastInfo;
                }
                // If no earlier layout has been recorded, the new consumer gets nothing now.
                if (windowLayoutInfo != null) {
                    activityHolder.lastInfo = windowLayoutInfo;
                    activityHolder.listener.accept(windowLayoutInfo);
                }
            } else {
                androidx.window.layout.a layoutAdapter = (androidx.window.layout.a) windowLayoutComponent;
                Window window = activity.getWindow();
                IBinder token = null;
                if (window != null) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    if (attributes != null) {
                        token = attributes.token;
                    }
                }
                // c receives the token and the activity right away.
                if (token != null) {
                    layoutAdapter.c(token, activity);
                } else {
                    // the window has no token yet, so wait until it is attached
                    WindowAttachListener windowAttachListener = new WindowAttachListener(layoutAdapter, activity);
                    activity.getWindow().getDecorView().addOnAttachStateChangeListener(windowAttachListener);
                }
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public final void removeListener(androidx.core.util.Consumer window) {
        androidx.core.util.Consumer window2 = window;
        // the same lock as addListener
        LOCK.lock();
        try {
            // No component means addListener stored nothing, so there is nothing to remove.
            if (this.windowLayoutComponent == null) {
                return;
            }
            // Matches are collected first and removed in one removeAll.
            ArrayList collection = new ArrayList();
            for (ActivityHolder activityHolder : (CopyOnWriteArrayList<ActivityHolder>) this.listeners) {
                // Holders match by reference equality of the consumer, so an equal but distinct
                // consumer object is not removed.
                if (activityHolder.listener == window2) {
                    collection.add(activityHolder);
                }
            }
            this.listeners.removeAll(collection);
            // stop tracking an activity once no listener for it remains
            outer:
            for (ActivityHolder removed : (ArrayList<ActivityHolder>) collection) {
                // Each removed holder's activity is checked against the list after removal, so
                // remaining holders from other consumers keep it tracked.
                Activity activity = removed.activity;
                CopyOnWriteArrayList copyOnWriteArrayList = this.listeners;
                if (copyOnWriteArrayList == null || !copyOnWriteArrayList.isEmpty()) {
                    for (ActivityHolder other : (CopyOnWriteArrayList<ActivityHolder>) copyOnWriteArrayList) {
                        if (other.activity.equals(activity)) {
                            continue outer;
                        }
                    }
                }
                ExtensionInterfaceCompat windowLayoutComponent = this.windowLayoutComponent;
                if (windowLayoutComponent == null) {
                    continue;
                }
                ((androidx.window.layout.a) windowLayoutComponent).b(activity);
            }
        } finally {
            LOCK.unlock();
        }
    }
}
