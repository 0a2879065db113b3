/*
 * Stand-in for Guava / concurrent-futures internals (AbstractFuture and its Failure, SetFuture,
 * Cancellation, DirectExecutor; BaseEncoding and its separator appendable; MoreExecutors'
 * listening decorators' tasks) and Gson's ObjectConstructor, that the copies bundled in app/util name.
 */
package app.util;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

abstract class AbstractFuture {
    static final Object NULL_VALUE = new Object();
    static final AtomicHelper ATOMIC_HELPER = new AtomicHelper();
    volatile Object value;
    static void releaseWaiters(AbstractFuture future) {
    }
    static Object getFutureValue(Future future) {
        throw new UnsupportedOperationException();
    }
    static final class AtomicHelper {
        synchronized boolean casValue(AbstractFuture future, Object expect, Object update) {
            if (future.value != expect) {
                return false;
            }
            future.value = update;
            return true;
        }
    }
}

final class Failure {
    static final Failure FALLBACK = new Failure(new Throwable("Failure occurred while trying to finish a future."));
    final Throwable exception;
    Failure(Throwable exception) {
        this.exception = exception;
    }
}

final class SetFuture implements Runnable {
    SetFuture(AbstractFuture owner, Future future) {
    }
    public void run() {
    }
}

final class Cancellation {
    boolean wasInterrupted;
}

final class DirectExecutor implements java.util.concurrent.Executor {
    static final DirectExecutor INSTANCE = new DirectExecutor();
    public void execute(Runnable command) {
        command.run();
    }
}

final class FutureFlags {
    static final boolean ENABLED = false;
}

final class CodedException extends Exception {
    CodedException(String message, int code) {
        super(message);
    }
}

abstract class EncodingBase {
    abstract void encodeTo(Appendable out, byte[] bytes, int off) throws IOException;
    abstract CharSequence trimTrailingPadding(CharSequence chars);
    abstract int decodeTo(byte[] target, CharSequence chars) throws DecodingException;
    abstract int maxDecodedSize(int chars);
    abstract int maxEncodedSize(int bytes);
}

class DecodingException extends IOException {
}

final class SeparatorAppendable implements Appendable {
    private final Appendable out;
    SeparatorAppendable(Appendable out) {
        this.out = out;
    }
    public Appendable append(CharSequence csq) throws IOException {
        return out.append(csq);
    }
    public Appendable append(CharSequence csq, int start, int end) throws IOException {
        return out.append(csq, start, end);
    }
    public Appendable append(char c) throws IOException {
        return out.append(c);
    }
}

final class MathUtils {
    static int divide(int p, int q, java.math.RoundingMode mode) {
        return Math.floorDiv(p, q);
    }
}

abstract class WrappingExecutorService extends java.util.concurrent.AbstractExecutorService {
    private final ExecutorService delegate;
    WrappingExecutorService(ExecutorService delegate) {
        this.delegate = delegate;
    }
    public void execute(Runnable command) {
        delegate.execute(command);
    }
    public void shutdown() {
        delegate.shutdown();
    }
    public List<Runnable> shutdownNow() {
        return delegate.shutdownNow();
    }
    public boolean isShutdown() {
        return delegate.isShutdown();
    }
    public boolean isTerminated() {
        return delegate.isTerminated();
    }
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }
}

final class CallableFutureTask extends FutureTask {
    CallableFutureTask(Callable callable) {
        super(callable);
    }
}

final class RepeatingFutureTask extends FutureTask {
    RepeatingFutureTask(Runnable runnable) {
        super(runnable, null);
    }
}

final class ScheduledTaskFuture implements ScheduledFuture {
    private final Future task;
    private final ScheduledFuture scheduled;
    ScheduledTaskFuture(Future task, ScheduledFuture scheduled) {
        this.task = task;
        this.scheduled = scheduled;
    }
    public long getDelay(TimeUnit unit) {
        return scheduled.getDelay(unit);
    }
    public int compareTo(Object other) {
        return scheduled.compareTo(other);
    }
    public boolean cancel(boolean mayInterrupt) {
        scheduled.cancel(mayInterrupt);
        return task.cancel(mayInterrupt);
    }
    public boolean isCancelled() {
        return task.isCancelled();
    }
    public boolean isDone() {
        return task.isDone();
    }
    public Object get() throws InterruptedException, java.util.concurrent.ExecutionException {
        return task.get();
    }
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException {
        return task.get(timeout, unit);
    }
}

interface InstanceFactory {
    Object construct();
}
