/*
 * Stores the resume label, the attempt counter and the locals of
 * SessionVerifier.uploadSessionFiles across a suspension, and re-invokes that method on the owning
 * verifier when resumed.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * A {@link ContinuationCallback} that preserves the parameters of {@link SessionVerifier#uploadSessionFiles}
 * across a suspension.
 */
public final class RetryContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SessionVerifier owner;
    public SessionVerifier state;
    public Uploader step;
    public CacheEntry sink;
    public int attempt;

    public RetryContinuation(SessionVerifier verifier, ContinuationImpl completion) {
        super(completion);
        this.owner = verifier;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags label with the sign bit and passes null arguments, so the resumed call reads its
        // upload step, entry and attempt from this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.uploadSessionFiles(null, null, this);
    }
}
