/*
 * Carries the locals of CancelGateway.sendCancelRpc, such as a name and an end reason, across
 * suspension, and resumes the method from invokeSuspend.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionContinuation3 extends ContinuationImpl {
    public int label;
    public String name;
    public final CancelGateway owner;
    public Object result;
    public CancelGateway processor;
    public SessionEndReason session;

    public SessionContinuation3(CancelGateway owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORing in Integer.MIN_VALUE changes only the sign bit of label.
        this.label |= Integer.MIN_VALUE;
        return this.owner.sendCancelRpc(null, null, this);
    }
}
