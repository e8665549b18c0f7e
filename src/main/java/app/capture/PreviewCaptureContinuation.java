/*
 * Holds the suspended state of CoreProcessor.process and resumes it by calling process again with
 * this continuation and the stored result.
 */
package app.capture;

import app.core.CoreProcessor;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.IntCompanionObject;

public final class PreviewCaptureContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final CoreProcessor processor;

    public PreviewCaptureContinuation(CoreProcessor coreProcessor, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.processor = coreProcessor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= IntCompanionObject.MIN_VALUE;
        // Every argument apart from this continuation is null, zero or false, so the resumed call
        // gets no fresh inputs.
        return this.processor.process(null, null, 0, 0, null, null, null, null, false, this);
    }
}
