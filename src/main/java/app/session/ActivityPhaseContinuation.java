/*
 * Keeps SessionInitializer.runActivityPhase's state between suspensions: the initializer, saved
 * intermediate values, the step reached and the value it is resumed with.
 */
package app.session;

public final class ActivityPhaseContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object first;
    public int resultFlags;
    public Object third;
    public Object result;
    public StartLease config;
    public SessionInitializer owner;
    public final SessionInitializer target;
    public Object second;
    public int step;
    public ActivityPhaseContinuation(SessionInitializer initializer, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.target = initializer;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit is set first, then runActivityPhase is re-entered with null for both other
        // arguments, so anything it needs after resuming has to be kept in these fields.
        this.resultFlags |= Integer.MIN_VALUE;
        return SessionInitializer.runActivityPhase(this.target, null, null, this);
    }
}
