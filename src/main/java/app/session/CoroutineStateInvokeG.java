package app.session;

public final class CoroutineStateInvokeG extends zb.c_2 {
    public int label;
    public final SessionLifecycle owner;
    public Object result;
    public SessionLifecycle caller;
    public StopReason stopReason;
    public Xb.d_2 emitFn;

    public CoroutineStateInvokeG(SessionLifecycle sessionLifecycle, zb.c_2 completion) {
        super(completion);
        this.owner = sessionLifecycle;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit so stopSession2 treats this as a resumption and reads its saved
        // fields, ignoring the null argument.
        this.label |= Integer.MIN_VALUE;
        return this.owner.stopSession2(null, this);
    }
}
