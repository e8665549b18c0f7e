/*
 * Keeps FrameScheduler.captureAt's state between suspensions, including a saved time in
 * microseconds.
 */
package app.session;

public final class CaptureAtContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public long timeUs;
    public int resultFlags;
    public FrameScheduler owner;
    public final FrameScheduler target;
    public Object result;
    public CaptureAtContinuation(FrameScheduler scheduler, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.target = scheduler;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // Re-enters with time 0L after setting resultFlags' sign bit, so a time needed on resume
        // cannot come from the argument; timeUs holds one.
        return this.target.captureAt(0L, this);
    }
}
