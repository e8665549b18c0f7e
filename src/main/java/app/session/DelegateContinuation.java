/*
 * Continuation for SessionVerifier.resolveS3Tokens: when resumed it records the result, marks
 * label, and calls that method again with itself.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelegateContinuation extends ContinuationImpl {
    public Uploader uploader;
    public String spilledText;
    public Object result;
    public int label;
    public final SessionVerifier owner;

    public DelegateContinuation(final SessionVerifier owner, final ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // flag the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        // Returns whatever resolveS3Tokens returns.
        return this.owner.resolveS3Tokens(null, null, null, this);
    }
}
