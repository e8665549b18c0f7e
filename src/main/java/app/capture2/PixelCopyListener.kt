package app.capture2

import app.capture.CaptureException
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import android.view.PixelCopy
import app.capture.ActivityHolder
import app.capture.WebViewRectSnapshot
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * PixelCopy.request callback (SAM target).
 * On success, finishes the capture on the main dispatcher: waits up to 300 ms
 * for the WebView scan started in onPreDraw, updates the cached WebView rects,
 * builds the ancestry map, runs validation and resumes the continuation with
 * the bitmap and snapshot (or retries when a recapture is required).
 * Failed copies and failed post-processing are retried, then reported with the
 * error code and attempt count.
 */
class PixelCopyListener(
    private val continuation: CancellableContinuation<PixelCopyCapturePayload>,
    private val retryCounter: Ref.IntRef,
    private val cache: ScreenCapturer,
    private val state: FrameMeasurement,
    private val request: ActivityHolder,
    private val bitmap: Bitmap,
    private val retryHolder: Ref.ObjectRef<(() -> Unit)?>
) : PixelCopy.OnPixelCopyFinishedListener {

    override fun onPixelCopyFinished(copyResult: Int) {
        if (!continuation.isActive) return

        // Any non-success code skips post-processing and goes straight to the retry or failure
        // path below.
        if (copyResult == PixelCopy.SUCCESS) {
            // Main.immediate runs inline when already on main, so work starts in this callback's
            // turn.
            CoroutineScope(Dispatchers.Main.immediate).launch {
                // A cancellation may arrive between the copy finishing and this coroutine
                // starting.
                if (!continuation.isActive) return@launch
                try {
                    val scanStartMs = SystemClock.uptimeMillis()

                    // Wait for the WebView scan started in onPreDraw.
                    // Null if it didn't finish within 300ms or wasn't started.
                    val webViewDeferred = state.webViewDeferred
                    val freshWebViewRects = if (webViewDeferred != null) {
                        // A timeout gives null and the cached-rect fallback below; the scan itself
                        // is not cancelled.
                        withTimeoutOrNull(300L) { webViewDeferred.await() }
                    } else {
                        null
                    }
                    var resolvedWebViewRects: List<WebViewRectSnapshot>? = freshWebViewRects
                    // Cache fresh rects; otherwise fall back to the cache when it
                    // still matches this request, else invalidate it.
                    if (freshWebViewRects != null && freshWebViewRects.isNotEmpty()) {
                        cache.cachedViews = freshWebViewRects
                        // The stored IDs are what hasWebViewMatch compares against on later
                        // captures.
                        cache.windowHashes = freshWebViewRects.map { it.webViewId }.toSet()
                        Log.d("PixelCopyCapture", "Cached WebView rects for ${cache.windowHashes?.size} WebView(s)")
                    } else if (cache.cachedViews != null && cache.hasWebViewMatch(
                            request
                        )) {
                        Log.d("PixelCopyCapture",
                            "WebView scan failed, using cached rects (${cache.cachedViews?.size} WebViews, validated)")
                        resolvedWebViewRects = cache.cachedViews
                    } else {
                        // No overlap with cached data — clear it.
                        if (cache.cachedViews != null) {
                            Log.d("PixelCopyCapture", "WebView hierarchy changed, invalidating cache")
                            // Both fields are cleared together so the rects and their ID set never
                            // disagree.
                            cache.cachedViews = null
                            cache.windowHashes = null
                        }
                        resolvedWebViewRects = null
                    }

                    val rects = resolvedWebViewRects
                    // Without an occlusion snapshot the rects cannot be applied, and the result
                    // carries a null snapshot.
                    val updatedSnapshot = state.occlusionSnapshot?.let { snapshot ->
                        if (rects != null) snapshot.withWebViewRects(rects) else snapshot
                    }
                    // Build the WebView ancestry map on the main dispatcher.
                    val ancestryByViewId = if (updatedSnapshot != null) {
                        try {
                            // The ancestry walk reads views, so it is pinned to main even if this
                            // coroutine has moved off it.
                            withContext(Dispatchers.Main.immediate) {
                                OcclusionBaseline.scrollAncestors(updatedSnapshot)
                            }
                        } catch (_: Exception) { emptyMap() }
                    } else {
                        emptyMap()
                    }
                    val updatedMeasurement = FrameMeasurement(
                        updatedSnapshot, state.beforeScrollPositions, state.measuredAtMs,
                        ancestryByViewId, state.webViewDeferred
                    )
                    // When WebView handling is off, validation is skipped and the snapshot passes
                    // through with zero compensation and no recapture.
                    val validatedResult = if (cache.config.enableScrollDeltaCompensation) cache.correctForScroll(updatedMeasurement, request, scanStartMs)
                        else CompensationResult(updatedSnapshot, 0f, false)
                    val validatedSnapshot = validatedResult.snapshot

                    // Validation asked for a new capture: retry while attempts remain
                    if (validatedResult.requiresRecapture && retryCounter.element < 3) {
                        // A recapture is posted without delay, unlike the error retries.
                        cache.mainHandler.post(AttemptCaptureRunnable(4, retryHolder))
                        return@launch
                    }

                    continuation.resume(PixelCopyCapturePayload(
                        CaptureSuccess(bitmap),
                        validatedSnapshot
                    ))
                } catch (e: Exception) {
                    if (retryCounter.element < 3) {
                        cache.mainHandler.postDelayed(
                            AttemptCaptureRunnable(5, retryHolder), 50L * retryCounter.element
                        )
                    } else {
                        val stage = "PixelCopy post-processing"
                        continuation.resume(PixelCopyCapturePayload(
                            CaptureFailure(
                                CaptureException("$stage failed after ${retryCounter.element} attempts: ${e.message}", e),
                                PixelCopy.SUCCESS,
                                retryCounter.element
                            ),
                            null
                        ))
                    }
                }
            }
        } else if (retryCounter.element < 3) {
            // Failed copies back off 50 ms times the attempt count before trying again.
            cache.mainHandler.postDelayed(
                AttemptCaptureRunnable(6, retryHolder), 50L * retryCounter.element
            )
        } else {
            // The raw PixelCopy result code is included in the message and also stored in the
            // failure.
            val message = "PixelCopy failed after ${retryCounter.element} attempts: $copyResult"
            continuation.resume(PixelCopyCapturePayload(
                CaptureFailure(CaptureException(message, null), copyResult, retryCounter.element),
                null
            ))
        }
    }
}
