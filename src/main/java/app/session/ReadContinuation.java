/*
 * Keeps the locals of CancelGateway.handleCancelResult, including a long value, while the method
 * is suspended, and resumes it through invokeSuspend.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final CancelGateway owner;
    public CancelGateway processor;
    public NamedDescriptor request;
    public SessionEndReason session;
    public long value;
    public Object data;

    public ReadContinuation(CancelGateway owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The null and 0L arguments are passed together with this object, which carries the saved
        // state back into the method.
        return this.owner.handleCancelResult(null, null, null, 0L, this);
    }
}
