package app.capture2

import app.capture.CaptureException
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.Choreographer
import android.view.ViewTreeObserver
import android.view.Window
import app.capture.ActivityHolder
import app.capture.OcclusionSnapshot
import app.capture.WebViewRectSnapshot
import app.capture.ScrollPosition
import app.capture.collectRects
import app.capture.occlusionRenderer
import app.runtime.ContextInitializer
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Runs inside onPreDraw.
 * Checks the bitmap against the display orientation, extracts an occlusion
 * snapshot, starts the WebView scan on the main dispatcher, then registers a
 * Choreographer frame callback for the measurement collection.
 * A try/catch around this work makes sure the frame callback is posted or the
 * capture is retried / reported, so the capture never hangs silently.
 */
internal class PreDrawCaptureListener(
    private val continuation: CancellableContinuation<PixelCopyCapturePayload>,
    private val viewTreeObserver: ViewTreeObserver,
    private val preDrawListenerHolder: Ref.ObjectRef<WeakViewListener?>,
    private val request: ActivityHolder,
    private val bitmap: Bitmap,
    private val retryCounter: Ref.IntRef,
    private val cache: ScreenCapturer,
    private val frameCallbackHolder: Ref.ObjectRef<Choreographer.FrameCallback?>,
    private val startTimeMs: Long,
    private val retryHolder: Ref.ObjectRef<(() -> Unit)?>,
    private val window: Window
) : ViewTreeObserver.OnPreDrawListener {

    /**
     * Always returns true so the pending draw proceeds; the listener only observes the frame and
     * never cancels it.
     */
    override fun onPreDraw(): Boolean {
        // A cancelled or already resumed capture must not resume again, so the listener does
        // nothing.
        if (!continuation.isActive) return true

        // The ViewTreeObserver may already be dead if the view was removed
        // from the window before onPreDraw fired.
        try { if (viewTreeObserver.isAlive) viewTreeObserver.removeOnPreDrawListener(this) } catch (_: Exception) {}
        // Clear the holder so the teardown doesn't remove the listener twice
        preDrawListenerHolder.element = null

        try {
            // Stale-bitmap check: if PixelCopy raced with a window resize, the bitmap
            // orientation differs from the display (landscape vs portrait).
            // Skipped when the display reports no size.
            val metrics = request.activity.resources.displayMetrics
            // A square bitmap counts as portrait, so it matches only a portrait display; for
            // example 1080x1080 against 2400x1080 is treated as stale.
            val bitmapLandscape = bitmap.width > bitmap.height
            val screenLandscape = metrics.widthPixels > metrics.heightPixels
            // A zero width or height from the display would make the orientation meaningless, so
            // the check only runs when both are positive.
            if (metrics.widthPixels > 0 && metrics.heightPixels > 0
                && bitmapLandscape != screenLandscape) {
                // Guards against a double resume, which CancellableContinuation rejects with an
                // exception.
                if (continuation.isActive) {
                    continuation.resume(PixelCopyCapturePayload(
                        CaptureFailure(
                            CaptureException(
                                "Bitmap dimensions stale after rotation: " +
                                "bitmap=${bitmap.width}x${bitmap.height} " +
                                "display=${metrics.widthPixels}x${metrics.heightPixels}",
                                null
                            ),
                            -1,
                            retryCounter.element
                        ),
                        null
                    ))
                }
                // The stale result is reported directly and is not retried here; no frame callback
                // is posted.
                return true
            }

            // Extract the occlusion snapshot on the main thread; a failure leaves it null.
            val occlusionSnapshot: OcclusionSnapshot? = try {
                // Without a scanner or scan context the snapshot stays null, and the later steps
                // accept a null snapshot.
                val ctx = request.scanner?.scanContext
                ctx?.let { sc ->
                    sc.occlusionRenderer.buildFrame(request, null, false)
                }
            } catch (_: Exception) { null }

            // Start the WebView scan; a failure to launch leaves it null.
            val webViewScanDeferred: Deferred<List<WebViewRectSnapshot>?>? = try {
                // Main.immediate starts the scan inline here on the main thread until its first
                // suspension, so it sees the same settled view tree as the snapshot.
                CoroutineScope(Dispatchers.Main.immediate).async {
                    request.scanner?.scanContext?.let { ContextInitializer.collectRects(it, request) }
                }
            } catch (_: Exception) { null }

            // This timestamp is stored as measuredAtMs and reused unchanged when the measurement
            // is rebuilt after the copy.
            val microTimingMs = SystemClock.uptimeMillis()
            // Collect per-WebView ancestry on Main while the view tree is settled.
            val beforeScrollPositions: Map<Int, Map<Int, ScrollPosition>> =
                if (cache.config.enableScrollDeltaCompensation) {
                    try {
                        // A failing identity scan degrades to an empty map instead of aborting the
                        // capture.
                        ScreenCapturer.buildIdentityMap(request.viewRoots)
                    } catch (_: Exception) { emptyMap() }
                } else { emptyMap() }
            val frameState = FrameMeasurement(
                occlusionSnapshot, beforeScrollPositions, microTimingMs, emptyMap(),
                webViewDeferred = webViewScanDeferred
            )
            // Must register callback from main thread
            val choreographer = Choreographer.getInstance()
            // The callback holds the bitmap, so the measurement step works on the same copy that
            // was checked above.
            val callback =
                FrameCaptureCallback(
                    continuation, cache, frameState, request, startTimeMs,
                    retryCounter, retryHolder, window, bitmap
                )
            // The holder is stored before posting so teardown can always remove a callback that is
            // already queued.
            frameCallbackHolder.element = callback
            choreographer.postFrameCallback(callback)
            return true
        } catch (e: Exception) {
            // Main-thread work failed — schedule a retry or report the failure.
            // retryCounter is incremented at the start of each attempt, so the
            // first attempt has retryCounter=1.
            if (retryCounter.element < 3) {
                // The delay grows linearly with attempts: 50 ms after attempt 1 and 100 ms after
                // attempt 2; attempt 3 reports instead.
                cache.mainHandler.postDelayed(
                    AttemptCaptureRunnable(0, retryHolder), 50L * retryCounter.element
                )
            } else {
                val stage = "Measurement collection"
                // No isActive check here; the early return at the top covers the state checked at
                // entry.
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
        return true
    }
}
