/*
 * Wraps a TaskDispatcher under a fixed display name. dispatch, dispatchYield and isDispatchNeeded
 * pass straight to the wrapped dispatcher. scheduleTimeout and scheduleResume go to delay, which
 * the constructor picks once: the wrapped dispatcher itself when it is also a DelayScheduler,
 * otherwise DefaultDelayScheduler.INSTANCE. So timed work can land on a different scheduler from
 * plain dispatches. toString returns the given name.
 */
package app.util;

public final class DelegatingDispatcher extends TaskDispatcher implements DelayScheduler {
    /**
     * Never null after construction, because the constructor's fallback fills it whenever the cast
     * is not possible.
     */
    public final DelayScheduler delay;
    public final TaskDispatcher dispatcher;
    public final String name;

    public DelegatingDispatcher(TaskDispatcher dispatcher2, String name2) {
        this.dispatcher = dispatcher2;
        this.name = name2;
        DelayScheduler scheduler = null;
        if (dispatcher2 instanceof DelayScheduler) {
            scheduler = (DelayScheduler) dispatcher2;
        }
        // Fall back to the shared scheduler when the wrapped dispatcher cannot delay
        if (scheduler == null) {
            scheduler = DefaultDelayScheduler.INSTANCE;
        }
        this.delay = scheduler;
    }

    @Override
    public final void dispatch(ExecutionContext context, Runnable runnable) {
        this.dispatcher.dispatch(context, runnable);
    }

    @Override
    public final void dispatchYield(ExecutionContext context, Runnable runnable) {
        this.dispatcher.dispatchYield(context, runnable);
    }

    @Override
    public final boolean isDispatchNeeded(ExecutionContext context) {
        return this.dispatcher.isDispatchNeeded(context);
    }

    @Override
    public final CancelHandle scheduleTimeout(long timeMillis, Runnable runnable, ExecutionContext context) {
        return this.delay.scheduleTimeout(timeMillis, runnable, context);
    }

    @Override
    public final String toString() {
        return this.name;
    }

    @Override
    public final void scheduleResume(long timeMillis, ResumableTask task) {
        this.delay.scheduleResume(timeMillis, task);
    }
}
