/*
 * Keeps the locals of AnalyticsSession.startSession3 (a name, a Mutex and the session) across
 * suspension, and re-enters that method from invokeSuspend.
 */
package app.session;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UploadContinuation extends ContinuationImpl {
    public int label;
    public String name;
    public final AnalyticsSession owner;
    public Object result;
    public Mutex request;
    public AnalyticsSession service;

    public UploadContinuation(AnalyticsSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit leaves the low bits of label unchanged, so 0 becomes 0x80000000.
        this.label |= Integer.MIN_VALUE;
        return this.owner.startSession3(null, this);
    }
}
