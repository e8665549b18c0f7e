/*
 * Holds the view, target, offset and owner of a suspended ScreenCapturer.collectOverlayIdentities
 * call across the suspension, and re-enters that method with null arguments and itself on resume.
 */
package app.capture2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OverlayIdentitiesContinuation extends ContinuationImpl {
    public long offset;
    public Object received;
    public final ScreenCapturer captureOwner;
    public ScreenCapturer owner;
    public Object view;
    public Object target;
    public int state;

    public OverlayIdentitiesContinuation(ScreenCapturer owner2, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.captureOwner = owner2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.received = obj;
        this.state |= Integer.MIN_VALUE;
        return captureOwner.collectOverlayIdentities(null, null, this);
    }
}
