/*
 * Wraps a ContinuationCore for a LockState so that it can serve as both a resumable continuation
 * and a cancellation waiter. Every call except tryResume goes to the delegate unchanged. tryResume
 * adds a ResumeCallback bound to the lock state, and clears that state's owner once a resume token
 * comes back.
 */
package app.util;

import kotlinx.coroutines.internal.Symbol;

public final class ContinuationWrapper implements ResumableContinuation, CancellationWaiter {
    public final LockState owner;
    public final ContinuationCore delegate;

    public ContinuationWrapper(LockState job, ContinuationCore delegate) {
        this.owner = job;
        this.delegate = delegate;
    }

    @Override
    public final void onCancel(WaitSegment cause, int mode) {
        this.delegate.onCancel(cause, mode);
    }

    @Override
    public final Symbol tryResume(Object value, CancelHandler handler) {
        UnitValue finished = (UnitValue) value;
        LockState job = this.owner;
        ResumeCallback callback = new ResumeCallback(job, this);
        Symbol _ret2 = this.delegate.tryResumeWith(finished, callback);
        // A null token leaves the owner field as it was. Either way, the token goes back to the
        // caller.
        if (_ret2 != null) {
            LockState.ownerUpdater.set(job, null);
        }
        return _ret2;
    }

    @Override
    public final TaskContext getContext() {
        return this.delegate.context;
    }

    @Override
    public final void complete(Object obj) {
        this.delegate.complete(obj);
    }

    @Override
    public final void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }
}
