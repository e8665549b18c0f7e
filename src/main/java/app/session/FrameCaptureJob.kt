/*
 * Takes one screen capture of the current activity and wraps it as a FramePacket, or returns null
 * when the capture cannot be made. A run first takes a frame id and two timestamps, then reads
 * rotation and orientation, the current screen context and the app info. It asks the recorder for
 * the screenshot and may move the screen context's start back to the capture time. It then builds
 * the packet and reports success. Every early exit and every exception is reported to the
 * recorder's telemetry under the same frame id.
 */
package app.session

import app.session.AppContextHolder
import android.app.Activity
import android.os.Build
import android.os.SystemClock
import android.view.Surface
import app.core.ActivityTracker
import java.lang.ref.WeakReference

internal class FrameCaptureJob(private val recorder: ScreenCaptureManager) {

    /**
     * Returns null when there is no activity, when the screenshot fails or when any exception is
     * thrown; in each case telemetry gets its own record.
     */
    suspend fun run(): FramePacket? {
        // The id is taken before any check, so skipped and failed attempts also use up an id.
        val frameId = recorder.captureCounter.incrementAndGet()
        val captureRequestTime = System.currentTimeMillis()
        // The monotonic time is the one compared with the screen context's validFromNs; the
        // wall-clock time is only carried in the packet.
        val nativeCaptureRequestTime = SystemClock.elapsedRealtimeNanos()

        return try {
            val activity = AppContextHolder.getCurrentContext() as? Activity
            if (activity == null) {
                recorder.telemetry.recordCaptureSkipped(frameId, "no_activity")
                return null
            }

            // On API 30 and later the activity's display is read, falling back to ROTATION_0 when
            // it has none; older versions use the deprecated default display.
            val displayRotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.display?.rotation ?: Surface.ROTATION_0
            } else {
                @Suppress("DEPRECATION")
                activity.windowManager.defaultDisplay.rotation
            }

            val orientation = activity.resources.configuration.orientation
            // With no current session this throws, and the outer catch reports it as a capture
            // error.
            val screenContext = recorder.screenContextProvider.currentSession!!

            // Any failure while reading the tracked app gives null app name and version instead of
            // stopping the capture.
            val currentAppInfo = try {
                val activityTracker = ActivityTracker.getInstance()
                activityTracker.app as AppInfo
            } catch (e: Exception) {
                null
            }
            val appName = currentAppInfo?.packageName
            val appVersion = currentAppInfo?.appVersion

            val resolvedScreenName = screenContext.primaryScreen.screenName
            val currentContextId = screenContext.contextId
            val isContextValid = screenContext.stableFromNs != null

            val result = recorder.captureScreenshot(activity, resolvedScreenName, appName, appVersion, currentContextId, isContextValid)
            if (result == null) {
                recorder.telemetry.recordCaptureSkipped(frameId, "capture_failed")
                return null
            }

            // A stable context that only becomes valid after this capture is moved back to the capture time
            val correctedScreenContext = if (screenContext.stableFromNs != null && nativeCaptureRequestTime < screenContext.validFromNs) {
                // Example: validFromNs 5_000 and a capture at 4_000 gives validFromNs 4_000, so
                // the state check below passes.
                screenContext.copy(validFromNs = nativeCaptureRequestTime)
            } else {
                screenContext
            }

            val viewRoots = result.viewRoots
            // The weak reference keeps the packet from holding the activity alive after it is
            // gone.
            val occlusionContext = OcclusionContext(WeakReference(activity), viewRoots)

            // A stable context gives READY_FOR_OCCLUSION once capture time ≥ validFromNs,
            // otherwise CAPTURED. The duration uses integer division, so 12_500_000 ns becomes 12
            // ms.
            val frame = FramePacket(
                frameId = frameId,
                bitmap = result.bitmap,
                rotation = displayRotation,
                orientation = orientation,
                monotonicCaptureNs = nativeCaptureRequestTime,
                wallClockMs = captureRequestTime,
                captureTimeRelativeMs = recorder.getCurrentScreenTime(nativeCaptureRequestTime),
                screenContext = correctedScreenContext,
                state = if (correctedScreenContext.stableFromNs != null && nativeCaptureRequestTime >= correctedScreenContext.validFromNs) OcclusionState.READY_FOR_OCCLUSION else OcclusionState.CAPTURED,
                captureMethod = result.captureMethod,
                captureDurationMs = (SystemClock.elapsedRealtimeNanos() - nativeCaptureRequestTime) / 1_000_000,
                returnToPool = result.returnToPool as ((android.graphics.Bitmap) -> Unit)?,
                occlusionContext = occlusionContext
            )

            recorder.telemetry.recordCaptureSuccess()
            // The snapshot is sent with the uncorrected screen context, not the one placed in the
            // frame.
            recorder.submitContextSnapshot(screenContext, frame.captureTimeRelativeMs, nativeCaptureRequestTime)

            frame
        } catch (e: Exception) {
            recorder.telemetry.recordCaptureError(frameId, e)
            null
        }
    }
}
