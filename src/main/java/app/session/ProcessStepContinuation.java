/*
 * Continuation for SessionVerifier.reportUploadResult: on resume it keeps the result, sets label's
 * sign bit, and calls reportUploadResult with itself.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessStepContinuation extends ContinuationImpl {
    public String spilledText;
    public Object result;
    public int label;
    public final SessionVerifier owner;

    public ProcessStepContinuation(final SessionVerifier owner, final ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // flag the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        // null fills the first parameter; the value returned by reportUploadResult is handed back
        // unchanged.
        return this.owner.reportUploadResult(null, this);
    }
}
