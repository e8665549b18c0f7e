/*
 * Suspension state for CancelGateway.runCancelStop, keeping the cancel state between resumes.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {
    public int label;
    public final CancelGateway owner;
    public Object result;
    public StartOrRunningCancel state;

    public StateContinuation(CancelGateway owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only the sign bit of label is set; then the method is called with null and this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.runCancelStop(null, this);
    }
}
