/*
 * Holds the values of a suspended ScreenCapturer.applyOverlayCorrections call (a collection, two
 * objects, an offset and a second owner reference) and re-enters that method with nulls and itself
 * on resume.
 */
package app.capture2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Collection;

public final class OverlayCorrectionsContinuation extends ContinuationImpl {
    public Collection collection;
    public Object first;
    public long offset;
    public Object received;
    public Object second;
    public final ScreenCapturer owner;
    public ScreenCapturer owner2;
    public int state;

    public OverlayCorrectionsContinuation(ScreenCapturer owner2, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.owner = owner2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.received = obj;
        this.state |= Integer.MIN_VALUE;
        // The method's result, including the suspend marker, is returned without wrapping.
        return owner.applyOverlayCorrections(null, null, null, this);
    }
}
