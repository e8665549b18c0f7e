/*
 * Keeps the state of a suspended ScreenCapturer.processSurfaceCapture call: the capture payload,
 * the activity holder, a CaptureSuccess holder, an offset and an owner reference. On resume it
 * re-enters that static method and wraps a finished value into a kotlin.Result through
 * LegacyCaptureContinuation.boxResult.
 */
package app.capture2;

import app.capture.ActivityHolder;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SurfaceCaptureContinuation extends ContinuationImpl {
    public Object received;
    public ScreenCapturer owner2;
    public CaptureSuccess holder;
    public final ScreenCapturer owner;
    public long offset;
    public ActivityHolder target;
    public PixelCopyCapturePayload view;
    public int state;

    public SurfaceCaptureContinuation(ScreenCapturer owner2, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.owner = owner2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.received = obj;
        this.state |= Integer.MIN_VALUE;
        // Because the method is static, the owner is passed explicitly; the null and zero
        // arguments are placeholders, and the saved fields carry the real values.
        Object processSurfaceCapture = ScreenCapturer.processSurfaceCapture(owner, null, null, null, 0L, this);
        // A further suspension is passed up unwrapped, so the caller keeps waiting.
        if (processSurfaceCapture == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return processSurfaceCapture;
        }
        return LegacyCaptureContinuation.boxResult(processSurfaceCapture);
    }
}
