/*
 * Keeps the suspended state of OcclusionRenderer.collectRectsRelative, with a holder field for the
 * method's use, and resumes by calling it again with this continuation.
 */
package app.capture;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.IntCompanionObject;
import screen.occlusion.OcclusionRenderer;

public final class ProcessStepContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public ActivityHolder activityHolder;
    public final OcclusionRenderer captureSource;

    public ProcessStepContinuation(OcclusionRenderer occlusionRenderer, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.captureSource = occlusionRenderer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label tells the resumed call it is continuing a suspended run.
        this.label |= IntCompanionObject.MIN_VALUE;
        return this.captureSource.collectRectsRelative(null, this);
    }
}
