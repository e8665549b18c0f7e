/*
 * Gates internal logging on the Verbose flags and passes the message, level and tag to
 * Verbose.logInternal. By default the level is INFO and debug logging is not required.
 */
package app.session

import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.log.Verbose.LogLevel
import com.uxcam.screenaction.log.Verbose.LogTag

/**
 * Writes [message] through Verbose when verbose logging is on and, if [requireDebug] is set, debug logging too.
 */
internal fun LOG(
    tag: LogTag,
    message: String,
    level: LogLevel = LogLevel.INFO,
    requireDebug: Boolean = false,
) {
    // Nothing is written unless verbose logging is on; requireDebug also needs debug logging.
    if (Verbose.verboseEnabled && (!requireDebug || Verbose.debugEnabled)) {
        // Logging errors are printed and swallowed, so a failing logger never reaches the caller.
        try {
            // The caller builds the message before the flag check, so building the string costs
            // the same even when nothing is written.
            Verbose.logInternal(message, level, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
