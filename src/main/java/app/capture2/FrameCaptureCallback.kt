package app.capture2

import app.capture.CaptureException
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.Choreographer
import android.view.Window
import app.capture.ActivityHolder
import app.capture2.PixelCopyCapturePayload as SurfaceCaptureResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class FrameCaptureCallback(
        val resultHolder: CancellableContinuation<SurfaceCaptureResult>,
        val capturer: ScreenCapturer,
        val pendingRequest: FrameMeasurement,
        val finalRequest: ActivityHolder,
        val finalStartMs: Long,
        val currentRetryCount: Ref.IntRef,
        val attemptCaptureHolder: Ref.ObjectRef<(() -> Unit)?>,
        val finalWindow: Window,
        val finalBitmap: Bitmap
) : Choreographer.FrameCallback {
    @Override
    override fun doFrame(frameTimeNanos: Long) {
        val config = this@FrameCaptureCallback.capturer.config
        if (resultHolder.isActive) {
            try {
                if (config.enableVelocityGating) {
                    val now = SystemClock.uptimeMillis()
                    val elapsedMs: Long
                    run {
                        val elapsedMs0 = now - pendingRequest.measuredAtMs
                        elapsedMs =
                                if (elapsedMs0 >= 1L) {
                                    elapsedMs0
                                } else 1L
                    }

                    val afterPositions =
                            try {
                                ScreenCapturer.buildIdentityMap(finalRequest.roots)
                            } catch (e: Exception) {
                                emptyMap()
                            }

                    val velocity =
                            ScreenCapturer.maxDisplacement(
                                    pendingRequest.beforeScrollPositions,
                                    afterPositions,
                                    elapsedMs
                            )

                    val withinTimeout = now - finalStartMs < (config.gatingTimeoutMs)

                    // Still scrolling too fast: try again on a later frame
                    if (velocity > (config.velocityThresholdPxPerMs) && withinTimeout) {
                        this.capturer.mainHandler.post(
                                AttemptCaptureRunnable(
                                        1,
                                        attemptCaptureHolder
                                )
                        )
                        return
                    }
                }
                ScreenCapturer.requestPixelCopy(
                        resultHolder,
                        finalWindow,
                        finalBitmap,
                        capturer,
                        currentRetryCount,
                        finalRequest,
                        attemptCaptureHolder,
                        pendingRequest
                )
                return
            } catch (e: Exception) {
                if (currentRetryCount.element < 3) {
                    val delayMs =
                            currentRetryCount.element * 50L
                    this.capturer.mainHandler.postDelayed(
                            AttemptCaptureRunnable(
                                    2,
                                    attemptCaptureHolder
                            ),
                            delayMs
                    )
                    return
                }

                val failure =
                        CaptureFailure(
                                CaptureException(
                                        "Frame-synchronized scheduling failed after ${currentRetryCount.element} attempts: ${e.message}",
                                        e
                                ),
                                -1,
                                currentRetryCount.element
                        )

                resultHolder.resume(
                        SurfaceCaptureResult(
                                failure,
                                null
                        )
                )
            }
        }
    }
}
