/*
 * Suspension state for AnalyticsSession.shouldProceed2, saving a name, a Mutex and the session
 * between resumes.
 */
package app.session;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WriteContinuation extends ContinuationImpl {
    public int label;
    public String name;
    public final AnalyticsSession owner;
    public Object result;
    public Mutex request;
    public AnalyticsSession service;

    public WriteContinuation(AnalyticsSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit is set on label, and then the method runs again with null and this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.shouldProceed2(null, this);
    }
}
