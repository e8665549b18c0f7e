/*
 * Serves as the base of stop plans tagged with a session id and, through static helpers, runs a
 * pre-built stop plan and records or clears video recovery details in a private preferences file.
 * saveRecoveryState writes the session id, video path and type, encoding flags and a timestamp in
 * one synchronous commit, and clearRecoveryState wipes that file. Failures in either helper are
 * logged, not thrown.
 */
package app.session

import android.content.Context
import com.uxcam.screenaction.log.Verbose
import java.io.File

/** The base of the stop plans: a block reason tagged with its session's local id. */
abstract class VideoCrashRecovery : BlockReason() {
    /**
     * Defaults to null, so getTag falls back to the parent's tag unless a subclass supplies an id.
     */
    open val localSessionId: String? get() = null

    override fun getTag(): String = localSessionId ?: super.getTag()

    companion object {
        // A mutable static shared by every caller.
        @JvmField
        var startCallback: StartCallback? = null

        @JvmStatic
        suspend fun executePlan(
            executor: SessionStopExecutor,
            plan: StopServiceCommand
        ): SessionEvent {
            // The id comes from the plan's own session context; the executor does the stop work,
            // and its event is returned unchanged.
            val sessionId = plan.sessionContext.localSessionId
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "[SESSION_STOP_EXECUTE_PLAN] Executing pre-built plan ${StopServiceCommand::class.simpleName} for $sessionId",
                        Verbose.LogLevel.INFO,
                        Verbose.LogTag.SESSION
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return executor.executeStopPlan(sessionId, plan)
        }

        /**
         * Save video path and encoding status to SharedPreferences.
         */
        @JvmStatic
        fun saveRecoveryState(
            context: Context?,
            sessionId: String?,
            videoPath: File?,
            isEncodingComplete: Boolean,
            videoType: Int
        ) {
            // Nothing is written without a context or a session id.
            if (context == null || sessionId == null) return

            try {
                // These puts only stage values; nothing is stored until commit.
                val editor = context.getSharedPreferences(
                    "uxcam_video_crash_recovery",
                    Context.MODE_PRIVATE
                ).edit()
                    .putString("session_id", sessionId)
                    .putString("video_path", videoPath?.absolutePath)

                // For example, type 1 stores "raw_h264", while 0 and 2 both store "mp4"; an
                // unlisted type throws into the catch below before commit, so nothing is saved.
                val videoTypeStr = when (videoType) {
                    0 -> "mp4"
                    1 -> "raw_h264"
                    2 -> "mp4"
                    3 -> "zip"
                    else -> throw NullPointerException()
                }

                // encoding_started is always stored as true; commit blocks and returns false when
                // the write fails, and that failure is only logged.
                val success = editor
                    .putString("video_type", videoTypeStr)
                    .putBoolean("encoding_started", true)
                    .putBoolean("encoding_completed", isEncodingComplete)
                    .putLong("timestamp", System.currentTimeMillis())
                    .commit()  // Synchronous!

                if (!success) {
                    Verbose.debugW(
                        { "[$sessionId] Failed to save recovery state to SharedPreferences" },
                        Verbose.LogTag.SCREEN_RECORDING
                    )
                }
            } catch (e: Exception) {
                Verbose.debugE(
                    { "Error saving recovery state: ${e.message}" },
                    Verbose.LogTag.SCREEN_RECORDING
                )
            }
        }

        /**
         * Clear the saved recovery state.
         */
        @JvmStatic
        fun clearRecoveryState(context: Context?) {
            if (context == null) return

            try {
                val prefs = context.getSharedPreferences(
                    "uxcam_video_crash_recovery",
                    Context.MODE_PRIVATE
                )
                // Removes every key in this preferences file, not only the keys that
                // saveRecoveryState writes.
                prefs.edit().clear().commit()  // Synchronous!
            } catch (e: Exception) {
                Verbose.debugE(
                    { "Error clearing recovery state: ${e.message}" },
                    Verbose.LogTag.SCREEN_RECORDING
                )
            }
        }
    }
}
