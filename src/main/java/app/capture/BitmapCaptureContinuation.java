/*
 * Holds the suspended state of ScreenCaptureCoordinator.captureOcclusionRects: the public fields
 * give that method room for values it needs across a suspension, and invokeSuspend resumes by
 * calling it again with this object.
 */
package app.capture;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;
import kotlin.jvm.internal.IntCompanionObject;

public final class BitmapCaptureContinuation extends ContinuationImpl {
    public Object canvas;
    public int label;
    public Object occlusionRenderer;
    public Object capturedValue;
    public Mutex bitmapInfo;
    public Object result;
    public final ScreenCaptureCoordinator source;

    public BitmapCaptureContinuation(ScreenCaptureCoordinator screenCaptureCoordinator, ContinuationImpl continuationCallback) {
        super(continuationCallback);
        this.source = screenCaptureCoordinator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, which the resumed method can test to tell a resumption from
        // a first call.
        this.label |= IntCompanionObject.MIN_VALUE;
        return this.source.captureOcclusionRects(null, this);
    }
}
