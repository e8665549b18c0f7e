/*
 * Keeps SessionController2.cancelVerifiedSession's state while suspended: the controller, a
 * SessionContext2, any caught exception and the resume value.
 */
package app.session;

public final class CancelSessionContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int resultFlags;
    public Exception error;
    public final SessionController2 target;
    public SessionController2 owner;
    public SessionContext2 config;
    public Object result;
    public CancelSessionContinuation(SessionController2 controller, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.target = controller;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // Both leading arguments are null on re-entry and resultFlags' sign bit is set first, so
        // the saved fields have to carry the state.
        return SessionController2.cancelVerifiedSession(this.target, null, null, this);
    }
}
