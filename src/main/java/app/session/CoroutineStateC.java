package app.session;

import app.core.ActivityTracker;

public final class CoroutineStateC extends zb.c_2 {
    public int label;
    public final ActivityTracker flow;
    public Object result;

    public CoroutineStateC(ActivityTracker activityTracker, zb.c_2 completion) {
        super(completion);
        this.flow = activityTracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.flow.awaitResult(null, null, this);
        // A suspension marker is passed through unchanged; any other outcome is wrapped before it
        // is returned.
        return outcome == yb.a_2.COROUTINE_SUSPENDED ? outcome : new tb.p_2(outcome);
    }
}
