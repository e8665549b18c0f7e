/*
 * Continuation for CancelGateway.recordFailed that keeps that call's state across suspensions: a
 * Mutex, three strings, a SessionEndReason, a retryable flag and the resume label.
 */
package app.session;

public final class CoroutineStateG extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CancelGateway caller;
    public int label;
    public final CancelGateway owner;
    public Object result;
    public kotlinx.coroutines.sync.Mutex mutex;
    public String reason;
    public String label2;
    public String detail;
    public SessionEndReason lifecycleState;
    public boolean retryable;

    public CoroutineStateG(CancelGateway cancelGateway, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = cancelGateway;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the call below as a resumption by setting the top bit of label. recordFailed is
        // then re-entered with placeholder arguments plus this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.recordFailed(null, null, null, null, false, this);
    }
}
