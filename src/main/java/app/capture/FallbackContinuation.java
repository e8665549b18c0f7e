/*
 * Holds the suspended state of OcclusionScanner.scanWindows, with room for a holder and a saved
 * value, and resumes by calling scanWindows again with this continuation.
 */
package app.capture;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.IntCompanionObject;

public final class FallbackContinuation extends ContinuationImpl {
    public int label;
    public ActivityHolder activityHolder;
    public Object savedValue;
    public final OcclusionScanner scanWindows;
    public Object result;

    public FallbackContinuation(OcclusionScanner occlusionScanner, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.scanWindows = occlusionScanner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks label's sign bit so the resumed call can tell it is continuing, not starting.
        this.label |= IntCompanionObject.MIN_VALUE;
        return this.scanWindows.scanWindows(null, this);
    }
}
