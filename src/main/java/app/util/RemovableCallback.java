/*
 * Cancellable handle that, on cancel, removes its runnable from the scheduler's main handler
 * queue. A run that has already started or finished is not affected.
 */
package app.util;

/**
 * Implements a "removable callback" by providing a cancel
 */
public final class RemovableCallback implements Cancellable {
    public final HandlerScheduler handler;
    public final Runnable task;

    public RemovableCallback(HandlerScheduler handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void cancel() {
        this.handler.mainHandler.removeCallbacks(this.task);
    }
}
