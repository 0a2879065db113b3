/*
 * Stand-in for Kotlin coroutine internals (the suspend functions' owners, MutexImpl's
 * continuation parts, NamedDispatcher's CoroutineDispatcher/Delay, GeneratorSequence) that the
 * copies bundled in app/util name.
 */
package app.util;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

abstract class SuspendDispatcher {
    static Object execute(SuspendDispatcher owner, Object value, ContinuationState continuation) {
        throw new UnsupportedOperationException();
    }
    abstract Object execute(CoroutineState continuation);
    abstract Object readFile(FileReadContinuation continuation);
    abstract Object dispatch(SuspendContinuation continuation);
}

interface SuspendingTask {
    Object run(ResumeContinuation continuation);
}

final class ValueCollector {
}

interface ResumableContinuation {
    kotlinx.coroutines.internal.Symbol tryResume(Object value, CancelHandler handler);
    TaskContext getContext();
    void complete(Object token);
    void resumeWith(Object result);
}

interface CancellationWaiter {
    void onCancel(WaitSegment segment, int index);
}

final class LockState {
    static final AtomicReferenceFieldUpdater<LockState, Object> ownerUpdater =
            AtomicReferenceFieldUpdater.newUpdater(LockState.class, Object.class, "owner");
    volatile Object owner;
}

abstract class ContinuationCore {
    TaskContext context;
    abstract void onCancel(WaitSegment segment, int index);
    abstract kotlinx.coroutines.internal.Symbol tryResumeWith(UnitValue value, ResumeCallback onCancellation);
    abstract void complete(Object token);
    abstract void resumeWith(Object result);
}

final class WaitSegment {
}

final class CancelHandler {
}

final class TaskContext {
}

final class UnitValue {
    static final UnitValue INSTANCE = new UnitValue();
}

final class ResumeCallback {
    ResumeCallback(LockState owner, ContinuationWrapper continuation) {
    }
}

abstract class TaskDispatcher {
    abstract void dispatch(ExecutionContext context, Runnable block);
    void dispatchYield(ExecutionContext context, Runnable block) {
        dispatch(context, block);
    }
    boolean isDispatchNeeded(ExecutionContext context) {
        return true;
    }
}

interface DelayScheduler {
    CancelHandle scheduleTimeout(long timeMillis, Runnable block, ExecutionContext context);
    void scheduleResume(long timeMillis, ResumableTask task);
}

final class DefaultDelayScheduler {
    /**
     * Null in this stub, unlike kotlinx.coroutines, whose default delay is a working Delay
     * implementation.
     */
    static final DelayScheduler INSTANCE = null;
}

final class ExecutionContext {
}

final class CancelHandle {
}

final class ResumableTask {
}

final class GeneratorSequence {
    Object seedFunction;
    Object nextFunction;
}

final class SourceHolder {
    Object source;
}
