/*
 * Keeps the state of a suspended resolveWindowLayers call on its ScreenCapturer and re-enters that
 * method on resume, passing null and itself so the method continues from the saved fields.
 */
package app.capture2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationCollectViews extends ContinuationImpl {
    public boolean flag;
    public ScreenCapturer owner;
    public Object received;
    public final ScreenCapturer owner2;
    public int state;

    public ContinuationCollectViews(ScreenCapturer owner2, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.owner2 = owner2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.received = obj;
        // The sign bit marks this continuation as resuming, so the re-entered method can tell a
        // resume from a fresh call.
        this.state |= Integer.MIN_VALUE;
        return owner2.resolveWindowLayers(null, this);
    }
}
