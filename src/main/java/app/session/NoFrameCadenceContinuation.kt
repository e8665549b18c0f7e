/*
 * Captures one frame while holding the shared media mutex. The capture job runs in the capture
 * manager's scope. When no image comes back, the no-frame counter in telemetry is incremented and
 * logged, and null is returned. Otherwise the rotated and scaled frame is returned.
 */
package app.session

import android.util.Log
import app.runtime.ContextInitializer
import app.tasks.CancelStateManager
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

 class NoFrameCadenceContinuation(private val request: ContextInitializer) {

    suspend fun run(): FramePacket? {
        val mediaLock = request.w as Mutex
        // Suspends until the mutex is free, so concurrent runs capture one after another.
        mediaLock.lock()
        try {
            val captureManager = request.first as ScreenCaptureManager
            val image = withContext(captureManager.captureScope.coroutineContext) {
                FrameCaptureJob(captureManager).run()
            }
            if (image == null) {
                val telemetry = request.fourth as EncodingTelemetry
                telemetry.noFrameCount.incrementAndGet()
                Log.d("EncodingTelemetry", "recordCadenceNoFrame: totalNoFrame=${telemetry.noFrameCount.get()}")
                return null
            }
            val rotator = request.second as CancelStateManager
            return rotator.rotateAndScaleFrame(image)
        } finally {
            mediaLock.unlock()
        }
    }
}
