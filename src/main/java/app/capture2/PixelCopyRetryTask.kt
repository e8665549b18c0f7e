/*
 * Each attempt reads and bumps a counter shared with the other capture callbacks, then hands the
 * window to whatever request function the holder contains when the posted runnable runs. Retries
 * go through the capturer's main handler, so they stop after the third attempt.
 */
package app.capture2

import app.capture.CaptureException
import android.os.Handler
import android.view.Window
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Capture attempt task. Counts the attempt and posts the capture request
 * to the handler; a scheduling failure is retried or reported.
 */
class PixelCopyRetryTask(
    private val continuation: CancellableContinuation<PixelCopyCapturePayload>,
    private val retryCounter: Ref.IntRef,
    private val handler: Handler,
    private val cache: ScreenCapturer,
    private val requestImpl: Ref.ObjectRef<((Window) -> Unit)?>,
    private val window: Window,
    private val retryHolder: Ref.ObjectRef<(() -> Unit)?>
) : () -> Unit {

    override fun invoke() {
        if (!continuation.isActive) return
        // Counted before posting, so the first attempt sees 1 and the `< 3` checks allow three
        // attempts.
        retryCounter.element++
        // Without this catch a failing post would leave the continuation
        // without ever being resumed.
        try {
            // Handler.post returns false when the looper is exiting; throwing sends that case
            // through the same retry path as an exception.
            if (!handler.post { requestImpl.element?.invoke(window) }) {
                throw IllegalStateException("Handler looper is not running")
            }
        } catch (e: Exception) {
            if (continuation.isActive) {
                if (retryCounter.element < 3) {
                    // Linear backoff: 50 ms after attempt 1, 100 ms after attempt 2.
                    cache.mainHandler.postDelayed(
                        AttemptCaptureRunnable(3, retryHolder), 50L * retryCounter.element
                    )
                } else {
                    val stage = "PixelCopy scheduling"
                    continuation.resume(PixelCopyCapturePayload(
                        CaptureFailure(
                            CaptureException("$stage failed after ${retryCounter.element} attempts: ${e.message}", e),
                            -1,
                            retryCounter.element
                        ),
                        null
                    ))
                }
            }
        }
    }
}
