/*
 * Provides two shared Kotlin Continuation placeholders that differ by kind. Kind 0 (COMPLETED)
 * rejects both a context lookup and a resume with IllegalStateException. Any other kind, such as
 * EMPTY, reports the empty coroutine context and silently drops whatever result it is resumed
 * with.
 */
package app.util;

public final class ContinuationStub implements kotlin.coroutines.Continuation {
    public static final ContinuationStub COMPLETED;
    public static final ContinuationStub EMPTY;
    public final int kind;

    public ContinuationStub(int n) {
        this.kind = n;
    }

    static {
        COMPLETED = new ContinuationStub(0);
        EMPTY = new ContinuationStub(1);
    }

    private final void ignoreResult(Object object) {
    }

    public String toString() {
        switch (kind){
            case 0:
                return "This continuation is already complete";
        }
        return super.toString();
    }

    public kotlin.coroutines.CoroutineContext getContext() {
        switch (kind){
            case 0:
                throw new IllegalStateException(("This continuation is already complete"));
        }
        return kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
    }

    /**
     * Only kind 0 throws here; every other kind falls through, so the resumed value or failure is
     * discarded without effect.
     */
    public void resumeWith(Object object) {
        switch (kind){
            case 0:
                throw new IllegalStateException("This continuation is already complete");
        }
    }
}
