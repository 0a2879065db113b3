/*
 * Stand-in for AndroidX internals (lifecycle ClassesInfoCache's MethodReference, Transition's
 * animator map, WindowInsetsAnimationCompat's Impl21 parts, androidx.window's backends and
 * callbacks, collection's ScatterMap helpers, RecyclerView's FastScroller state) that the copies
 * bundled in app/util name.
 */
package app.util;

import android.app.Activity;
import android.view.View;

final class ObserverMethod {
    java.lang.reflect.Method method;
    int callType;
}

final class EventKind {
}

final class ObserverTarget {
}

final class RunningAnimatorMap {
    /**
     * The empty body removes nothing, whereas Transition's map drops the finished animator.
     */
    void remove(Object animator) {
    }
}

interface AnimationCallback {
    void onAnimationStarted();
    void onAnimationEnded();
    void onAnimationCancelled();
}

final class InsetsAnimation {
    android.view.WindowInsetsAnimation impl;
}

final class InsetsAnimationDispatcher {
    /**
     * The empty body reaches no callback, whereas androidx.core dispatches onEnd down the view
     * tree.
     */
    static void dispatchOnEnd(View view, InsetsAnimation animation) {
    }
}

interface WindowListenerApi {
    void addListener(Activity activity, java.util.concurrent.Executor executor, androidx.core.util.Consumer consumer);
    void removeListener(androidx.core.util.Consumer consumer);
}

final class LayoutCallback {
    LayoutCallback(int kind, Object owner) {
    }
}

final class WindowAttachListener implements View.OnAttachStateChangeListener {
    WindowAttachListener(androidx.window.layout.a adapter, Activity activity) {
    }
    public void onViewAttachedToWindow(View v) {
    }
    public void onViewDetachedFromWindow(View v) {
    }
}

interface LayoutInfoBackend {
    void addListener(Activity activity, CallbackExecutor executor, LayoutInfoCallback callback);
    void removeListener(ValueConsumer consumer);
}

final class CallbackExecutor {
}

interface ValueConsumer {
}

interface LayoutInfoCallback extends ValueConsumer {
}

final class ActivityLayoutListener implements java.util.function.Consumer {
    final java.util.Set listeners = new java.util.LinkedHashSet();
    final java.util.concurrent.locks.ReentrantLock lock = new java.util.concurrent.locks.ReentrantLock();
    ActivityLayoutListener(Activity activity) {
    }
    void addCallback(LayoutInfoCallback callback) {
        listeners.add(callback);
    }
    /**
     * The value is dropped, whereas androidx.window forwards it to every registered listener under
     * the lock.
     */
    public void accept(Object value) {
    }
}

final class UnitResult {
    static final UnitResult INSTANCE = new UnitResult();
}

final class ScatterMapHelper {
    static final long[] EMPTY_GROUP = {0x80808080_808080FFL, -1L};
    static int unloadedCapacity(int capacity) {
        return capacity == 7 ? 8 : capacity + (capacity - 1) / 7;
    }
    static int normalizeCapacity(int n) {
        return n > 0 ? -1 >>> Integer.numberOfLeadingZeros(n) : 0;
    }
}

final class EmptyArrays {
    static final Object[] EMPTY_OBJECTS = new Object[0];
}

final class ScrollState {
    int minLength;
    androidx.recyclerview.widget.RecyclerView recyclerView;
    int verticalTrackLength;
    int horizontalTrackLength;
    boolean verticalVisible;
    boolean horizontalVisible;
    int verticalOffset;
    int verticalSliderLength;
    int horizontalOffset;
    int horizontalSliderLength;
    int stateFlag;

    /**
     * This only stores the state, whereas RecyclerView's FastScroller also shows or hides the
     * scroller and redraws it.
     */
    void setState(int state) {
        stateFlag = state;
    }
}
