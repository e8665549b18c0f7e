/*
 * Keeps FrameScheduler.captureAndEncodeFrame2's state between suspensions: the scheduler, a
 * ScheduledFrame and the resume value.
 */
package app.session;

public final class CaptureEncodeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int resultFlags;
    public ScheduledFrame step;
    public FrameScheduler owner;
    public final FrameScheduler target;
    public Object result;
    public CaptureEncodeContinuation(FrameScheduler scheduler, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.target = scheduler;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // Sets the sign bit of resultFlags, then calls captureAndEncodeFrame2 again with this
        // object as its only state.
        return FrameScheduler.captureAndEncodeFrame2(this.target, this);
    }
}
