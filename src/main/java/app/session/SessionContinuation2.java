/*
 * Suspension state for AnalyticsSession.requestServiceStart, saving a Mutex, the owning session
 * and a session context between resumes.
 */
package app.session;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionContinuation2 extends ContinuationImpl {
    public int label;
    public final AnalyticsSession owner;
    public Object result;
    public Mutex request;
    public AnalyticsSession service;
    public SessionContext2 session;

    public SessionContinuation2(AnalyticsSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of label without touching its low bits, so 3 becomes 0x80000003, then
        // re-enters the method.
        this.label |= Integer.MIN_VALUE;
        return this.owner.requestServiceStart(null, this);
    }
}
