/*
 * Settable future in which each trySet method claims the empty value slot with one compare-and-set
 * from null, so only the first caller wins and later calls return false. A won set of a value or
 * exception releases waiters at once. Attaching an unfinished future instead stores a SetFuture
 * placeholder that is registered as a listener on that future.
 */
package app.util;

import java.util.Objects;

public final class ValueFuture extends AbstractFuture {
    public final boolean trySetValue(Object value) {
        // Null is stored as NULL_VALUE because a null slot means not yet set.
        Object valueToSet = value == null ? AbstractFuture.NULL_VALUE : value;
        if (AbstractFuture.ATOMIC_HELPER.casValue(this, null, valueToSet)) {
            AbstractFuture.releaseWaiters(this);
            return true;
        }
        return false;
    }

    public final boolean trySetException(Throwable throwable) {
        Failure failure = new Failure(throwable);
        if (AbstractFuture.ATOMIC_HELPER.casValue(this, null, failure)) {
            AbstractFuture.releaseWaiters(this);
            return true;
        }
        return false;
    }

    public final boolean trySetFuture(com.google.common.util.concurrent.ListenableFuture future) {
        Object obj;
        Objects.requireNonNull(future);
        Object value = this.value;
        if (value == null) {
            if (future.isDone()) {
                // An input future that has already finished has its result copied straight in,
                // with no listener.
                Object futureValue = AbstractFuture.getFutureValue(future);
                if (AbstractFuture.ATOMIC_HELPER.casValue(this, null, futureValue)) {
                    AbstractFuture.releaseWaiters(this);
                    return true;
                }
                return false;
            }
            SetFuture valueToSet = new SetFuture(this, future);
            if (AbstractFuture.ATOMIC_HELPER.casValue(this, null, valueToSet)) {
                try {
                    future.addListener(valueToSet, DirectExecutor.INSTANCE);
                    return true;
                } catch (Throwable throwable) {
                    Failure failure;
                    try {
                        failure = new Failure(throwable);
                    } catch (Throwable creationError) {
                        // Creating the failure itself failed, use the shared fallback
                        failure = Failure.FALLBACK;
                    }
                    // If addListener throws, the placeholder is swapped for a Failure, or for the
                    // shared FALLBACK when building that Failure fails. True is still returned
                    // because this call claimed the future.
                    AbstractFuture.ATOMIC_HELPER.casValue(this, valueToSet, failure);
                    return true;
                }
            }
            // Losing the race means another value landed first. It is re-read so a cancellation
            // can be forwarded below.
            obj = this.value;
        } else {
            obj = value;
        }
        if (obj instanceof Cancellation) {
            // A cancelled future cancels the input too, passing on whether the cancellation
            // interrupted.
            future.cancel(((Cancellation) obj).wasInterrupted);
        }
        return false;
    }
}
