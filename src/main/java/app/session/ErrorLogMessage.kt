/*
 * Turns an integer kind code and a caught exception into one log line, built only when build()
 * runs. The when covers kinds 0 to 27, and any other value, negative ones included, falls to the
 * else branch with the video-processing message. Each kind fixes both the text and how the
 * exception appears in it: as its message, as its message with a toString fallback, or as its full
 * toString placed before a bracketed tag.
 */
package app.session

import com.uxcam.screenaction.log.LogMessage

/**
 * Log messages for caught exceptions.
 *
 * Each [kind] selects the component and context where [cause] was caught.
 * The text is only built when [build] is called.
 */
 class ErrorLogMessage(
     val kind: Int,
     val cause: Exception

) : LogMessage {

    /**
     * Kinds 0, 3, 11, 12, 13, 15 and 26 use toString when the message is null. Kinds that insert
     * cause.message directly show the text null in that case.
     */
    override fun build(): String = when (kind) {
        0 -> "Failed to close video sink: ${cause.message ?: cause.toString()}"
        1 -> "Failed to stop muxer during close: ${cause.message}"
        2 -> "Failed to release muxer: ${cause.message}"
        3 -> "Failed to register gesture: ${cause.message ?: cause.toString()}"
        4 -> "Error checking gesture occlusion: ${cause.message}"
        // Here the whole exception string, class name and message together, comes before the tag.
        // For example, an IOException with message "disk full" gives "java.io.IOException: disk
        // full[OFFLINE-PURGE] ...".
        5 -> "${cause}[OFFLINE-PURGE] Failed to purge pending sessions"
        6 -> "${cause}[BATCH-UPLOAD] Batch re-verification failed"
        7 -> "${cause}[BATCH-UPLOAD] Error applying re-verification results"
        8 -> "${cause}[BATCH-UPLOAD] Failed to decrement offline session counter"
        9 -> "${cause}[BATCH-UPLOAD] Error during batch processing"
        10 -> "[RECORDING_SESSION_STOP] stopVideoCaptureAt failed: ${cause.message}"
        11 -> "Video post-processing failed: ${cause.message ?: cause.toString()}"
        12 -> "Fallback encoder failed: ${cause.message ?: cause.toString()}"
        13 -> "Failed to notify upload orchestrator: ${cause.message ?: cause.toString()}"
        // Kind 14 logs the bare message. When that message is null it falls back to the
        // exception string.
        14 -> cause.message ?: cause.toString()
        15 -> "Failed to stop recording: ${cause.message ?: cause.toString()}"
        16 -> "Failed to write MP4 header or flush channel${cause.message}"
        17 -> "Failed to close file channel${cause.message}"
        18 -> "${cause}[LEGACY] Failed to load legacy .usid sessions"
        19 -> "${cause.message}Failed to recover orphan sessions"
        20 -> "${cause}[BATCH-UPLOAD] Failed to load pending sessions"
        21 -> "${cause}Error clearing video recovery state"
        22 -> "${cause}Error loading video recovery state"
        23 -> "${cause}Error saving video recovery state"
        24 -> "${cause.message}[STATE-MANAGER] Failed to save backend sessionId"
        25 -> "[STATE-MANAGER] Failed to reconcile backend session id: ${cause.message}"
        26 -> "Error in activity cleanup: ${cause.message ?: cause.toString()}"
        27 -> "${cause.message}[UPLOAD-FLOW] Error handling data processing complete for session"
        else -> "${cause.message}[UPLOAD-FLOW] Error handling video processing complete for session"
    }
}
