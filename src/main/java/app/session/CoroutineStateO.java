/*
 * Continuation for SessionLifecycle.isLeaseActive that saves a caller, a CacheHolder and a Mutex
 * while the check is suspended.
 */
package app.session;

public final class CoroutineStateO extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public SessionLifecycle caller;
    public CacheHolder group;
    public final SessionLifecycle owner;
    public kotlinx.coroutines.sync.Mutex continuation;
    public Object result;

    public CoroutineStateO(SessionLifecycle sessionLifecycle, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = sessionLifecycle;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit of label marks this as a resumption, and result carries the value the
        // awaited step produced.
        this.label |= Integer.MIN_VALUE;
        return this.owner.isLeaseActive(null, this);
    }
}
