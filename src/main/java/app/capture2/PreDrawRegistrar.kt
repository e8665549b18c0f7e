package app.capture2

import android.graphics.Bitmap
import android.view.Choreographer
import android.view.View
import android.view.Window
import app.capture.ActivityHolder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Runs on the main (Choreographer) thread.
 * Removes any previous pre-draw listener, then registers a new
 * WeakViewListener + PreDrawCaptureListener on the decor view's ViewTreeObserver.
 * Falls back to waiting for another frame when no usable decor view exists.
 */
internal class PreDrawRegistrar(
    private val continuation: CancellableContinuation<PixelCopyCapturePayload>,
    private val preDrawListenerHolder: Ref.ObjectRef<WeakViewListener?>,
    private val callbackHolder: Ref.ObjectRef<Choreographer.FrameCallback?>,
    private val registerPreDrawHolder: Ref.ObjectRef<((View?) -> Unit)?>,
    private val window: Window,
    private val request: ActivityHolder,
    private val bitmap: Bitmap,
    private val retryCounter: Ref.IntRef,
    private val cache: ScreenCapturer,
    private val frameCallbackHolder: Ref.ObjectRef<Choreographer.FrameCallback?>,
    private val startTimeMs: Long,
    private val retryHolder: Ref.ObjectRef<(() -> Unit)?>
) : (View?) -> Unit {

    /**
     * The decor view is captured per frame, so a null or dead observer simply waits another frame
     * instead of failing.
     */
    override fun invoke(epochDecor: View?) {
        if (!continuation.isActive) return
        // Remove the old pre-draw listener that never fired. Uses the weak ref
        // so a destroyed Activity's view is not kept alive.
        preDrawListenerHolder.element?.let { weak ->
            weak.view.get()?.let { view ->
                val obs = view.viewTreeObserver
                // A dead observer throws on removal, so it is skipped; its listeners are gone
                // anyway.
                if (obs.isAlive) {
                    try {
                        obs.removeOnPreDrawListener(weak.listener)
                    } catch (_: Exception) {}
                }
            }
        }
        // Cleared even when the view was already collected, so a stale listener is never removed
        // twice.
        preDrawListenerHolder.element = null

        val decorView = epochDecor
        // This loop repeats once per frame until a decor view appears or the continuation stops
        // being active.
        if (decorView == null) {
            // No decor view available — wait for another frame
            ScreenCapturer.scheduleFrameCallback(continuation, window, callbackHolder, registerPreDrawHolder)
            return
        }

        val observer = decorView.viewTreeObserver
        if (!observer.isAlive) {
            ScreenCapturer.scheduleFrameCallback(continuation, window, callbackHolder, registerPreDrawHolder)
            return
        }

        val preDrawListener = PreDrawCaptureListener(
            continuation, observer, preDrawListenerHolder, request, bitmap,
            retryCounter, cache, frameCallbackHolder, startTimeMs,
            retryHolder, window,
        )
        // Only a weak reference to the decor view is stored, so a pending capture does not keep a
        // destroyed Activity alive.
        preDrawListenerHolder.element = WeakViewListener(decorView, preDrawListener)
        observer.addOnPreDrawListener(preDrawListener)

        // Request a frame so the pre-draw listener fires on the next vsync even
        // when nothing else invalidates the view tree.
        decorView.postInvalidateOnAnimation()
    }
}
