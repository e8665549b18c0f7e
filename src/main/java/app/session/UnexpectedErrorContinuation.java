/*
 * Keeps SessionManager.handleUnexpectedError's state between suspensions: the session and
 * exception being handled, plus the resume value.
 */
package app.session;

public final class UnexpectedErrorContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int resultFlags;
    public EventBase session;
    public final SessionManager owner;
    public Object result;
    public Exception error;
    public UnexpectedErrorContinuation(SessionManager manager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = manager;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // All three leading arguments are null on re-entry, so the error and session must come
        // from the saved fields; resultFlags' sign bit is set first.
        return this.owner.handleUnexpectedError(null, null, null, this);
    }
}
