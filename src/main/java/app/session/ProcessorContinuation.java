/*
 * Suspension state for CancelGateway.cancelSession, with five untyped slots for its saved locals;
 * resuming stores the result and calls that method again.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessorContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final CancelGateway owner;
    public Object stateA;
    public Object stateB;
    public Object stateC;
    public Object stateD;
    public Object stateE;

    public ProcessorContinuation(CancelGateway owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only the sign bit changes; the lower bits of label stay as they were.
        this.label |= Integer.MIN_VALUE;
        return this.owner.cancelSession(null, null, null, this);
    }
}
