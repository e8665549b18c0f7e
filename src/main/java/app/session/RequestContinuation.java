/*
 * Suspension state for AnalyticsSession.stopCompleted2, holding a Mutex and a session reference
 * across the suspension point.
 */
package app.session;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RequestContinuation extends ContinuationImpl {
    public final AnalyticsSession owner;
    public Object result;
    public Mutex request;
    public AnalyticsSession service;
    public int label;

    public RequestContinuation(AnalyticsSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit leaves label's low bits intact, so 1 becomes 0x80000001, before the
        // method is re-entered.
        this.label |= Integer.MIN_VALUE;
        return this.owner.stopCompleted2(this);
    }
}
