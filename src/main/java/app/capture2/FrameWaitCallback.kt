package app.capture2

import android.view.Choreographer
import android.view.View
import android.view.Window
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Runs on the Choreographer thread (same as main).
 * Fires after the next frame, then hands the decor view to the
 * registerPreDraw function so capture timing follows the UI thread's draw pass.
 */
class FrameWaitCallback(
    private val continuation: CancellableContinuation<PixelCopyCapturePayload>,
    private val window: Window,
    private val callbackHolder: Ref.ObjectRef<Choreographer.FrameCallback?>,
    private val registerPreDrawHolder: Ref.ObjectRef<((View?) -> Unit)?>
) : Choreographer.FrameCallback {

    override fun doFrame(frameTimeNanos: Long) {
        // This callback has fired and is no longer queued, so the holder is cleared before
        // anything else so that teardown does not try to remove it.
        callbackHolder.element = null

        if (!continuation.isActive) return

        // Prefer peekDecorView() so a window without content doesn't create one;
        // fall back to decorView. Any failure yields null, which the
        // registration handles by waiting for another frame.
        val decorView: View? =
            try {
                // Exceptions from the window are caught and turned into null, so the registration
                // can simply wait for another frame.
                window.peekDecorView() ?: window.decorView
            } catch (e: Exception) {
                null
            }
        // A missing registration is a wiring error and throws instead of silently dropping the
        // capture.
        val registration: (View?) -> Unit =
            registerPreDrawHolder.element
                ?: throw UninitializedPropertyAccessException("registerPreDraw")
        registration(decorView)
    }
}
