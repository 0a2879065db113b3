/*
 * A Kotlin continuation that, when resumed, records the result and hands itself back to
 * SuspendDispatcher.execute.
 */
package app.util;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CoroutineState extends ContinuationImpl {
    public SuspendDispatcher pending;
    public Object pendingValue;
    public final SuspendDispatcher dispatcher;
    public int labelBits;
    public Object resumeResult;

    public CoroutineState(SuspendDispatcher jobSupport, ContinuationImpl completion) {
        super(completion);
        this.dispatcher = jobSupport;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resumeResult = obj;
        // The sign bit is set on top of the existing label bits before execute runs again with
        // this same object.
        this.labelBits |= Integer.MIN_VALUE;
        return this.dispatcher.execute(this);
    }
}
