/*
 * Implementations answer, for each log level, whether messages at that level are written.
 */
package app.core

import com.uxcam.screenaction.log.Verbose

/** Says which SDK log levels are written. */
interface LogLevelProvider {
    fun isEnabled(level: Verbose.LogLevel): Boolean
}
