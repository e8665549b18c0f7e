/*
 * Funnels report events into the SDK's internal log under the default tag; the four public entry
 * points differ only in their level.
 */
package sdk

import com.uxcam.screenaction.log.Verbose

/** Sends an SDK report event (a title and its attributes) to the SDK log at the given level. */
object EventReporter {
    @JvmStatic fun sendInfo(title: String, attributes: HashMap<String, Any>) = send(title, attributes, Verbose.LogLevel.INFO)
    @JvmStatic fun sendWarning(title: String, attributes: HashMap<String, Any>) = send(title, attributes, Verbose.LogLevel.WARNING)
    @JvmStatic fun sendDebug(title: String, attributes: HashMap<String, Any>) = send(title, attributes, Verbose.LogLevel.DEBUG)
    @JvmStatic fun sendError(title: String, attributes: HashMap<String, Any>) = send(title, attributes, Verbose.LogLevel.ERROR)

    private fun send(title: String, attributes: HashMap<String, Any>, level: Verbose.LogLevel) {
        // Joins the title and the attributes into one line, such as "start {id=3}". HashMap's
        // toString sets the attribute order, so that order is not fixed.
        Verbose.logInternal("$title $attributes", level, Verbose.LogTag.DEFAULT)
    }
}
