package app.session;

public final class CoroutineStateF extends zb.c_2 {
    public app.session.SessionLifecycle caller;
    public int label;
    public final app.session.SessionLifecycle owner;
    public String item;
    public Xb.d_2 continuation;
    public FailureReason error;
    public Object result;

    public CoroutineStateF(app.session.SessionLifecycle sessionLifecycle, zb.c_2 completion) {
        super(completion);
        this.owner = sessionLifecycle;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks a resumption with the sign bit so transitionToFailed restores its saved state
        // rather than reading the null arguments.
        this.label |= Integer.MIN_VALUE;
        return this.owner.transitionToFailed(null, null, this);
    }
}
