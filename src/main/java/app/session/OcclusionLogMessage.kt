/*
 * Builds the text on demand: code 4 has fixed wording, and any other code gets a generic message
 * with its number, e.g. 7 gives "Occlusion log 7".
 */
package app.session

import com.uxcam.screenaction.log.LogMessage

/** Log text of an occlusion-rule step chosen by [code] (4: text fields occluded on all but the listed screens). */
class OcclusionLogMessage(@JvmField val code: Int) : LogMessage {
    override fun build(): String = when (code) {
        4 -> "Text fields occluded on all screens except the record-rule screens"
        else -> "Occlusion log $code"
    }
}
