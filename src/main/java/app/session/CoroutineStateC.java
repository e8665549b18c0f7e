/*
 * Kotlin continuation that keeps the suspended state of ActivityTracker.awaitResult. label records
 * the resume point, and result holds the value delivered when the call resumes.
 */
package app.session;

import app.core.ActivityTracker;

public final class CoroutineStateC extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public final ActivityTracker flow;
    public Object result;

    public CoroutineStateC(ActivityTracker activityTracker, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.flow = activityTracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.flow.awaitResult(null, null, this);
        // A suspension marker is passed back unchanged; any other outcome goes through boxResult
        // first.
        return outcome == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : app.capture2.LegacyCaptureContinuation.boxResult(outcome);
    }
}
