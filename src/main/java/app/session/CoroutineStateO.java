package app.session;

public final class CoroutineStateO extends zb.c_2 {
    public int label;
    public SessionLifecycle caller;
    public CacheHolder group;
    public final SessionLifecycle owner;
    public Xb.d_2 continuation;
    public Object result;

    public CoroutineStateO(SessionLifecycle sessionLifecycle, zb.c_2 completion) {
        super(completion);
        this.owner = sessionLifecycle;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells isLeaseActive to resume from its saved state rather than start again.
        this.label |= Integer.MIN_VALUE;
        return this.owner.isLeaseActive(null, this);
    }
}
