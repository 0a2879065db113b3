/*
 * Kotlin continuation for SuspendDispatcher.readFile: invokeSuspend stores the resumed value, sets
 * the top bit of state, and re-enters readFile with itself.
 */
package app.util;

import java.io.FileInputStream;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FileReadContinuation extends ContinuationImpl {
    public final SuspendDispatcher caller;
    public SuspendDispatcher owner;
    public Object input;
    public int state;
    public FileInputStream stream;

    public FileReadContinuation(SuspendDispatcher caller, ContinuationImpl continuation) {
        super(continuation);
        this.caller = caller;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        this.state |= Integer.MIN_VALUE;
        return caller.readFile(this);
    }
}
