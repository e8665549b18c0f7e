/*
 * Keeps FrameScheduler.releaseLatest's state between suspensions: the scheduler and the value it
 * is resumed with.
 */
package app.session;

public final class ReleaseLatestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final FrameScheduler target;
    public Object result;
    public int resultFlags;
    public FrameScheduler owner;
    public ReleaseLatestContinuation(FrameScheduler scheduler, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.target = scheduler;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // Sets resultFlags' sign bit, then calls releaseLatest again with this object.
        return this.target.releaseLatest(this);
    }
}
