/*
 * Keeps SessionManager.handleVerificationFailure's state between suspensions: the verification
 * config, a frame, a failure, a path and the manager.
 */
package app.session;

public final class VerificationFailureContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public VerificationConfig config;
    public int resultFlags;
    public EventBase frame;
    public final SessionManager target;
    public Object result;
    public Failure5 session;
    public SessionManager owner;
    public String path;
    public VerificationFailureContinuation(SessionManager manager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.target = manager;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // The four leading arguments are null on re-entry, so every input needed after resuming
        // has to be stored here; the sign bit of resultFlags is set first.
        return this.target.handleVerificationFailure(null, null, null, null, this);
    }
}
