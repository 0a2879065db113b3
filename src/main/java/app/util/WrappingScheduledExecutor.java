/*
 * Decorates a ScheduledExecutorService so each scheduled job runs inside a task wrapper created
 * here. Each schedule method wraps the job and passes the wrapper to the delegate with the same
 * timing arguments. It returns a ScheduledTaskFuture pairing the wrapper with the delegate's
 * future. The same delegate also goes to WrappingExecutorService.
 */
package app.util;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WrappingScheduledExecutor extends WrappingExecutorService implements ScheduledExecutorService {
    public final ScheduledExecutorService delegate;

    public WrappingScheduledExecutor(ScheduledExecutorService scheduledExecutorService) {
        super(scheduledExecutorService);
        this.delegate = scheduledExecutorService;
    }

    @Override
    public final ScheduledFuture schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
        // The Runnable is adapted with Executors.callable, so the task's result is null.
        CallableFutureTask task = new CallableFutureTask(Executors.callable(runnable, null));
        return new ScheduledTaskFuture(task, this.delegate.schedule(task, delay, timeUnit));
    }

    @Override
    public final ScheduledFuture schedule(Callable callable, long delay, TimeUnit timeUnit) {
        CallableFutureTask task = new CallableFutureTask(callable);
        ScheduledFuture future = this.delegate.schedule(task, delay, timeUnit);
        return new ScheduledTaskFuture(task, future);
    }

    @Override
    public final ScheduledFuture scheduleAtFixedRate(Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
        // Periodic jobs get RepeatingFutureTask, while one-shot jobs get CallableFutureTask.
        RepeatingFutureTask task = new RepeatingFutureTask(runnable);
        ScheduledFuture future = this.delegate.scheduleAtFixedRate(task, initialDelay, period, timeUnit);
        return new ScheduledTaskFuture(task, future);
    }

    @Override
    public final ScheduledFuture scheduleWithFixedDelay(Runnable runnable, long initialDelay, long delay, TimeUnit timeUnit) {
        RepeatingFutureTask task = new RepeatingFutureTask(runnable);
        ScheduledFuture future = this.delegate.scheduleWithFixedDelay(task, initialDelay, delay, timeUnit);
        return new ScheduledTaskFuture(task, future);
    }
}
