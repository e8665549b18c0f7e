/*
 * Continuation for AnalyticsSession.completeCancel: resuming saves the result, sets label's sign
 * bit, and calls completeCancel again passing itself.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import shared.Handle;

public final class FlowStepContinuation extends ContinuationImpl {
    public int label;
    public AnalyticsSession session;
    public String spilledText;
    /**
     * handle, session and spilledText are public and untouched here, so whatever is stored in them
     * before suspension is still there on resume.
     */
    public Handle handle;
    public Object result;
    public final AnalyticsSession owner;

    public FlowStepContinuation(final AnalyticsSession owner, final ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // flag the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.completeCancel(null, this);
    }
}
