package app.session;

import sync.Dispatcher;

import coroutines.ContinuationCallback;

/**
 * Resume state for startSession3.
 */
public final class UploadContinuation extends ContinuationCallback {
    public int label;
    public String name;
    public final AnalyticsSession owner;
    public Object result;
    public Dispatcher request;
    public AnalyticsSession service;

    public UploadContinuation(AnalyticsSession owner, ContinuationCallback completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption so startSession3 continues from the saved label.
        this.label |= Integer.MIN_VALUE;
        return this.owner.startSession3(null, this);
    }
}
