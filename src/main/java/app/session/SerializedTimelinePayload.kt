/*
 * Holds the four JSON arrays that a serialized session timeline carries.
 */
package app.session

import org.json.JSONArray

data class SerializedTimelinePayload(
    val events: JSONArray,
    val screenTimeline: JSONArray,
    val anrs: JSONArray,
    val caughtExceptions: JSONArray,
)
