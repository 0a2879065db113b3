/*
 * Continuation that, when resumed, stores the result and re-enters SuspendDispatcher.dispatch with
 * itself.
 */
package app.util;

public final class SuspendContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public final SuspendDispatcher receiver;

    public SuspendDispatcher continuation;
    public Object result;
    public int label;

    public SuspendContinuation(SuspendDispatcher dispatcher, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);

        this.receiver = dispatcher;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in the sign bit keeps the lower bits: label 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return this.receiver.dispatch(this);
    }
}
