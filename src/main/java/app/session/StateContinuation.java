package app.session;

import coroutines.ContinuationCallback;

/**
 * Resume state for runCancelStop.
 */
public final class StateContinuation extends ContinuationCallback {
    public int label;
    public final CancelGateway owner;
    public Object result;
    public StartOrRunningCancel state;

    public StateContinuation(CancelGateway owner, ContinuationCallback completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption so runCancelStop continues from the saved label.
        this.label |= Integer.MIN_VALUE;
        return this.owner.runCancelStop(null, this);
    }
}
