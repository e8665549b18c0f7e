/*
 * Keeps SessionManager.startSession2's state between suspensions: the manager, a lock.Mutex, a
 * session, a name, a path and an id.
 */
package app.session;

public final class StartSessionContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public lock.Mutex store;
    public String name;
    public Object result;
    public String path;
    public int resultFlags;
    public String sessionId;
    public SessionManager owner;
    public EventBase session;
    public final SessionManager target;
    public StartSessionContinuation(SessionManager manager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.target = manager;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // The first argument is null on re-entry, so inputs needed after resuming must come from
        // these fields; resultFlags' sign bit is set beforehand.
        return this.target.startSession2(null, this);
    }
}
