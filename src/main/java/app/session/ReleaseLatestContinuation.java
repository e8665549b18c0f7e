package app.session;

public final class ReleaseLatestContinuation extends continuation.ContinuationCallback {
    public final FrameScheduler target;
    public Object result;
    public int resultFlags;
    public FrameScheduler owner;
    public ReleaseLatestContinuation(FrameScheduler scheduler, continuation.ContinuationCallback completion) {
        super(completion);
        this.target = scheduler;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // Sets the sign bit of the flags to mark a resume, then re-enters releaseLatest.
        return this.target.releaseLatest(this);
    }
}
