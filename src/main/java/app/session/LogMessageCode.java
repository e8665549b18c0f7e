/*
 * Turns a numeric code into a fixed log message. Callers pass a small LogMessageCode, and the text
 * is built only when build is called.
 */
package app.session;

import com.uxcam.screenaction.log.LogMessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public final class LogMessageCode implements LogMessage {
    public final int code;

    public LogMessageCode(int code) {
        this.code = code;
    }

    @Override
    public String build() {
        // Codes 0 through 27 each map to their own text. Any other value, negative or above 27,
        // falls through to the default message.
        switch (code) {
            case 0:
                return "Dropping frame after terminal stop anchor";
            case 1:
                return "Failed to unlock canvas after render error";
            case 2:
                return "Dropping encoded sample with no queued presentation timestamp";

            // Codes 3 to 5 report the outcome of cancelling a session and of removing it from
            // stored preferences.
            case 3:
                return "Failed to Cancel Session";
            case 4:
                return "Successfully Cancelled Session";
            case 5:
                return "cancel session deleted from preference";

            case 6:
                return "o3" + "we have entered in the interceptor. ";

            // Codes 7 and 8 cover samples and format changes that arrive while there is no muxer.
            case 7:
                return "Muxer is null, discarding sample";
            case 8:
                return "Muxer is null during format change, skipping";

            // Codes 9 to 15 carry the batch-upload prefix.
            case 9:
                return "[BATCH-UPLOAD] Cannot re-verify: no application context";
            case 10:
                return "[BATCH-UPLOAD] Cannot re-verify: no app key";
            case 11:
                return "[BATCH-UPLOAD] Unable to decrement offline counter: context null";
            case 12:
                return "[BATCH-UPLOAD] Batch upload already in progress, skipping duplicate request";
            case 13:
                return "[BATCH-UPLOAD] Starting batch processing";
            case 14:
                return "[BATCH-UPLOAD] Sorted sessions by recency (most recent first)";
            case 15:
                return "[BATCH-UPLOAD] Batch processing complete";

            case 16:
                return "uxcam_push_notificationUXCamData is not available so this intent will be ignored.";
            case 17:
                return "RootViewsFinder: Unable to resolve global WindowManager";
            case 18:
                // Codes 18 and 24 both report falling back to the bitmap frame source.
                return "Failed to create QueueBackedFrameSource, falling back to BitmapFrameSource";
            case 19:
                // Codes 19, 20 and 22 report errors raised while releasing the encoder or
                // scheduler.
                return "Error stopping encoder during release";
            case 20:
                return "Error releasing encoder";
            case 21:
                return "Video encoding failed after successful preparation, marking as no video";
            case 22:
                return "Error stopping scheduler during release";

            case 23:
                return "[VIDEO_CONFIG] Using legacy SettingsData-based config (no SessionContext or VideoConfig)";

            case 24:
                return "Pipeline components not available, falling back to BitmapFrameSource";

            case 25:
                return "[CRASH-RECOVERY] BUG: Recovery state has null/empty sessionId";

            case 26:
                {
                    ExecutorService executor = TouchDispatcher.executor;
                    return "Activity cleanup for session stop";
                }
            case 27:
                {
                    ExecutorService executor = TouchDispatcher.executor;
                    return "Skipping validation - foreground resume handled by lifecycle observer";
                }
            // Reached by code 28, by code 29 from the CacheManager constructor, and by any other
            // unlisted value.
            default:
                {
                    AtomicReference instanceRef = CacheManager.instance;
                    return "[UPLOAD-FLOW] BUG: onVideoProcessingComplete called with null/empty localSessionId";
                }
        }
    }

    /**
     * Ignores the passed instance and fixes the code at 29, which build resolves through the
     * default branch.
     */
    public LogMessageCode(CacheManager cacheManager) {
        this.code = 29;
    }
}
