/*
 * Continuation for SessionLifecycle.stopSession2 that keeps its caller, StopReason and Mutex
 * between suspensions. label records the resume point and result holds the value delivered back.
 */
package app.session;

public final class CoroutineStateInvokeG extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public final SessionLifecycle owner;
    public Object result;
    public SessionLifecycle caller;
    public StopReason stopReason;
    public kotlinx.coroutines.sync.Mutex emitFn;

    public CoroutineStateInvokeG(SessionLifecycle sessionLifecycle, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = sessionLifecycle;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the resumption bit before calling stopSession2 again with this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.stopSession2(null, this);
    }
}
