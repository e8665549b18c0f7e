/*
 * Forwards info and error reports to EventReporter. The details are first copied into a new map
 * whose null values become empty strings, e.g. {"reason": null} is sent as {"reason": ""}.
 */
package app.session

import sdk.EventReporter

/** Reports an SDK event ("[#status#] #method#" text plus details) through the event reporter. */
object SdkLog {
    @JvmStatic
    fun info(action: String, details: Map<String, String?>) = EventReporter.sendInfo(action, plain(details))

    @JvmStatic
    fun error(action: String, details: Map<String, String?>) = EventReporter.sendError(action, plain(details))

    private fun plain(details: Map<String, String?>): HashMap<String, Any> =
        HashMap<String, Any>().also { map -> details.forEach { (key, value) -> map[key] = value ?: "" } }
}
