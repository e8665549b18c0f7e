/*
 * Finishes a processed recording: it records the file's size on the controller's tracker, saves a
 * completed recovery state and hands the file to the cache manager. The session id is read once,
 * when this callback is built, so a later session on the same controller doesn't change where the
 * file is filed.
 */
package app.common

import app.screenrecord.ScreenRecordingHelper
import app.session.AppContextHolder
import app.session.CacheManager
import app.session.ScreenVideoController
import app.session.VideoCrashRecovery
import java.io.File

/**
 * Told the final video file when post-processing (TaskRunnable kind 1) completes; [recorderRef] is
 * the encoder listener of the recording, [sourceFile] the encoded file ([kind] 16: encoded video).
 */
class TaskCallback(@JvmField val recorderRef: Any?, @JvmField val sourceFile: File, @JvmField val kind: Int, @JvmField val deleteAfter: Boolean) {
    /** The recording's session, taken when its encoding completes: the controller is the process's, and the next start gives it the next session's id. */
    @JvmField val sessionId = ((recorderRef as ScreenRecordingHelper).payload as ScreenVideoController).sessionId

    /**
     * Records the final size, marks the recording's recovery state complete (type 3 for a zip, else 2)
     * and registers the file as the session's video.
     */
    fun onComplete(file: File) {
        // recorderRef must be a ScreenRecordingHelper whose payload is a ScreenVideoController;
        // otherwise the cast throws.
        val controller = (recorderRef as ScreenRecordingHelper).payload as ScreenVideoController
        controller.sizeTracker.record(file.length(), true)
        // Only the exact extension zip counts, case-sensitive. For example, video.zip saves type
        // 3, while video.mp4 or video.ZIP saves type 2.
        VideoCrashRecovery.saveRecoveryState(AppContextHolder.appContext(), sessionId, file, true, if (file.extension == "zip") 3 else 2)
        CacheManager.getInstance().onVideoProcessingComplete(sessionId, file, file.extension == "zip")
    }
}
