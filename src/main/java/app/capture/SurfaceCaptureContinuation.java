package app.capture;

import app.runtime.ContextInitializer;
import coroutinebase.ContinuationCallback;
import kotlin.jvm.internal.IntCompanionObject;

/**
 * Continuation state for ContextInitializer.initialize.
 */
public final class SurfaceCaptureContinuation extends ContinuationCallback {
    public int label;
    public Object result;
    public final ContextInitializer session;

    public SurfaceCaptureContinuation(ContextInitializer contextInitializer, ContinuationCallback continuationCallback) {
        super(continuationCallback);
        this.session = contextInitializer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resume for initialize.
        this.label |= IntCompanionObject.MIN_VALUE;
        return ContextInitializer.initialize(this.session, null, this);
    }
}
