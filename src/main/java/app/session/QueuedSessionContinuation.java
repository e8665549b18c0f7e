/*
 * Keeps SessionManager.runQueuedSession's state between suspensions: the manager, a session, a
 * payload, a path and an id.
 */
package app.session;

public final class QueuedSessionContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int resultFlags;
    public EventBase session;
    public Object payload;
    public String path;
    public String sessionId;
    public SessionManager owner;
    public final SessionManager target;
    public QueuedSessionContinuation(SessionManager manager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.target = manager;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // Re-enters runQueuedSession with a null first argument after setting resultFlags' sign
        // bit, so the queued session's data has to come from these fields.
        return this.target.runQueuedSession(null, this);
    }
}
