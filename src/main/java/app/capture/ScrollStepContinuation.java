/*
 * Holds the suspended state of OcclusionRenderer.buildOcclusionRequest, with a holder field for
 * the method's use, and resumes by calling it again with this continuation.
 */
package app.capture;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.IntCompanionObject;
import screen.occlusion.OcclusionRenderer;

public final class ScrollStepContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public ActivityHolder activityHolder;
    public final OcclusionRenderer captureSource;

    public ScrollStepContinuation(OcclusionRenderer occlusionRenderer, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.captureSource = occlusionRenderer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label lets the resumed call tell a resumption from a first call.
        this.label |= IntCompanionObject.MIN_VALUE;
        return this.captureSource.buildOcclusionRequest(null, this);
    }
}
