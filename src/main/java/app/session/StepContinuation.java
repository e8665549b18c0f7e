/*
 * Keeps FrameScheduler.awaitSource's state between suspensions, holding only the scheduler, the
 * flags and the resume value.
 */
package app.session;

public final class StepContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int resultFlags;
    public final FrameScheduler owner;
    public StepContinuation(FrameScheduler scheduler, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = scheduler;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // Calls awaitSource with a null first argument and this object, after setting the sign bit
        // of resultFlags.
        return this.owner.awaitSource(null, this);
    }
}
