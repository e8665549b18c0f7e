/*
 * Keeps SdkEventLogger.logEvent's state between suspensions: the logger, the SessionEvent2 in
 * progress and the resume value.
 */
package app.session;

import app.core.SdkEventLogger;

public final class EventLogContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int resultFlags;
    public final SdkEventLogger target;
    public SdkEventLogger owner;
    public Object result;
    public SessionEvent2 current;
    public EventLogContinuation(SdkEventLogger logger, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.target = logger;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // Re-enters logEvent with a null event after setting resultFlags' sign bit, so the event
        // after resuming cannot come from the argument.
        return this.target.logEvent(null, this);
    }
}
