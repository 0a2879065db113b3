/*
 * Keeps the state of a suspended SuspendDispatcher.execute call, namely its label, result and
 * saved locals. Resuming re-enters execute with this object.
 */
package app.util;

public final class ContinuationState extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public int label;
    public Object suspendResult;
    public SuspendDispatcher flowState;
    public ValueCollector collector;

    public Object resultValue;

    public final SuspendDispatcher owner;

    public ContinuationState(SuspendDispatcher owner, SuspendContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        suspendResult = result;
        // Sets the sign bit of label, which execute can test to tell a resumption from a fresh
        // call.
        label |= Integer.MIN_VALUE;
        return SuspendDispatcher.execute(owner, null, this);
    }
}
