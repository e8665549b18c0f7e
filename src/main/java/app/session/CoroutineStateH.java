/*
 * Continuation for CancelGateway.finishStop that keeps a caller and a NamedDescriptor across
 * suspensions, with label marking where to resume.
 */
package app.session;

public final class CoroutineStateH extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CancelGateway caller;
    public NamedDescriptor item;
    public int label;
    public final CancelGateway owner;
    public Object result;

    public CoroutineStateH(CancelGateway cancelGateway, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = cancelGateway;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit of label marks re-entry, and finishStop is called with default arguments
        // plus this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.finishStop(false, null, null, null, 0L, null, this);
    }
}
