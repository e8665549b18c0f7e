/*
 * Keeps the locals of AnalyticsSession.requestVerification, including a name, a count and a Mutex,
 * across suspension, and re-enters that method on resume.
 */
package app.session;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceContinuation extends ContinuationImpl {
    public int count;
    public int label;
    public String name;
    public final AnalyticsSession owner;
    public Object result;
    public Mutex request;
    public AnalyticsSession service;

    public ServiceContinuation(AnalyticsSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only the sign bit is added to label; the call then passes null and 0 along with this
        // object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.requestVerification(null, 0, this);
    }
}
