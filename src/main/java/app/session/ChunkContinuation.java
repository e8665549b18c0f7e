/*
 * Keeps the resume label, result and key of VerificationService.reverifyTokens while it is
 * suspended, and calls back into it on resume.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * A {@link ContinuationCallback} that preserves the parameters of {@link VerificationService#reverifyTokens}
 * across a suspension.
 */
public final class ChunkContinuation extends ContinuationImpl {
    public String key;
    public Object result;
    public int label;
    public final VerificationService owner;

    public ChunkContinuation(VerificationService service, ContinuationImpl completion) {
        super(completion);
        owner = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks label before re-entry; the null arguments mean the resumed call
        // relies on the fields stored here.
        this.label |= Integer.MIN_VALUE;
        return VerificationService.reverifyTokens(owner, null, null, this);
    }
}
