/*
 * Continuation holding the suspended locals of SessionLifecycle.transitionToFailed (a caller, an
 * item string, a Mutex and a FailureReason), so the call can pick up where it paused.
 */
package app.session;

public final class CoroutineStateF extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public app.session.SessionLifecycle caller;
    public int label;
    public final app.session.SessionLifecycle owner;
    public String item;
    public kotlinx.coroutines.sync.Mutex continuation;
    public FailureReason error;
    public Object result;

    public CoroutineStateF(app.session.SessionLifecycle sessionLifecycle, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = sessionLifecycle;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit of label marks this as a resumption. transitionToFailed is then re-entered
        // with null arguments alongside this object, which carries the saved fields.
        this.label |= Integer.MIN_VALUE;
        return this.owner.transitionToFailed(null, null, this);
    }
}
