/*
 * Asks a listener for occlusion rectangles and suspends until its callback answers, bounded by the
 * coordinator's timeoutMs. A null listener, a timeout or a throwing request each yield an empty
 * list.
 */
package app.capture

import android.graphics.Rect
import com.uxcam.screenshot.screenshotTaker.OcclusionRectRequestListener
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

suspend fun ScreenCaptureCoordinator.awaitOcclusionSample(listener: OcclusionRectRequestListener?): List<Rect> =
    if (listener == null) {
        emptyList()
    } else {
        withTimeoutOrNull(timeoutMs) {
            suspendCancellableCoroutine<List<Rect>> { continuation ->
                runCatching {
                    // The isActive check drops a callback that arrives after the timeout has
                    // cancelled the wait, and any repeated callback.
                    listener.requestOcclusionRects { rects -> if (continuation.isActive) continuation.resume(rects) }
                }.onFailure {
                    if (continuation.isActive) {
                        continuation.resume(emptyList())
                    }
                }
            }
        } ?: emptyList()
    }
