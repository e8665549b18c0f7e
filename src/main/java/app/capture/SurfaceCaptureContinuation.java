/*
 * Holds the suspended state of ContextInitializer.initialize and resumes by calling that static
 * method again with the stored session and this continuation.
 */
package app.capture;

import app.runtime.ContextInitializer;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.IntCompanionObject;

public final class SurfaceCaptureContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ContextInitializer session;

    public SurfaceCaptureContinuation(ContextInitializer contextInitializer, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.session = contextInitializer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= IntCompanionObject.MIN_VALUE;
        // The middle argument is null, so only the session and this continuation reach the resumed
        // call.
        return ContextInitializer.initialize(this.session, null, this);
    }
}
