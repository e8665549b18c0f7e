/*
 * Implementers receive a finished line with its level and decide where it goes.
 */
package sdk

import com.uxcam.screenaction.log.Verbose

/** Writes one formatted SDK log line at its level. */
interface LogWriter {
    fun write(line: String, level: Verbose.LogLevel)
}
