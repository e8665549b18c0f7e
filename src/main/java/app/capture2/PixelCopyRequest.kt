/*
 * Implements two steps of a window capture. scheduleFrameCallback waits one Choreographer frame
 * before handing the decor view to pre-draw registration. requestPixelCopy asks PixelCopy for the
 * window's pixels, and its listener finishes, retries or fails the continuation. Retry counts and
 * callbacks live in shared Ref holders so those callbacks can update them.
 */
package app.capture2

import android.graphics.Bitmap
import android.view.Choreographer
import android.view.PixelCopy
import android.view.View
import android.view.Window
import app.capture.ActivityHolder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/** Copies [window] into [bitmap]; the listener finishes, retries or fails the capture. */
fun ScreenCapturer.Companion.requestPixelCopy(
    continuation: CancellableContinuation<PixelCopyCapturePayload>,
    window: Window,
    bitmap: Bitmap,
    capturer: ScreenCapturer,
    retryCounter: Ref.IntRef,
    request: ActivityHolder,
    retryHolder: Ref.ObjectRef<(() -> Unit)?>,
    state: FrameMeasurement
) {
    // PixelCopy needs API 26 and reports its result on the thread of capturer.pixelCopyHandler.
    PixelCopy.request(
        window, bitmap,
        PixelCopyListener(continuation, retryCounter, capturer, state, request, bitmap, retryHolder),
        capturer.pixelCopyHandler
    )
}

/** Waits for the next frame, then hands the window's decor view to the pre-draw registration. */
fun ScreenCapturer.Companion.scheduleFrameCallback(
    continuation: CancellableContinuation<PixelCopyCapturePayload>,
    window: Window,
    callbackHolder: Ref.ObjectRef<Choreographer.FrameCallback?>,
    registerPreDrawHolder: Ref.ObjectRef<((View?) -> Unit)?>
) {
    // A cancelled or completed continuation gets no frame callback.
    if (!continuation.isActive) return
    val callback = FrameWaitCallback(continuation, window, callbackHolder, registerPreDrawHolder)
    // The callback is stored before posting, so callbackHolder already holds it when the frame
    // fires.
    callbackHolder.element = callback
    Choreographer.getInstance().postFrameCallback(callback)
}
