/*
 * Keeps SessionInitializer.runContextPhase's state between suspensions: a session id, a path, a
 * SessionContext2 and the resume value.
 */
package app.session;

public final class ContextPhaseContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int resultFlags;
    public Object owner;
    public SessionContext2 config;
    public final SessionInitializer target;
    public Object result;
    public String sessionId;
    public String path;
    public ContextPhaseContinuation(SessionInitializer initializer, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.target = initializer;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // The argument is null on re-entry, so the phase's inputs have to be read back from these
        // fields; the sign bit of resultFlags is set first.
        return SessionInitializer.runContextPhase(this.target, null, this);
    }
}
