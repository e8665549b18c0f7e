package app.session;

import sync.Dispatcher;

import coroutines.ContinuationCallback;

/**
 * Resume state for stopCompleted2.
 */
public final class RequestContinuation extends ContinuationCallback {
    public final AnalyticsSession owner;
    public Object result;
    public Dispatcher request;
    public AnalyticsSession service;
    public int label;

    public RequestContinuation(AnalyticsSession owner, ContinuationCallback completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption so stopCompleted2 continues from the saved label instead
        // of restarting.
        this.label |= Integer.MIN_VALUE;
        return this.owner.stopCompleted2(this);
    }
}
