/*
 * Wraps a tag, a level and a value map into one JSON object, stamped with the wall-clock time in
 * epoch milliseconds.
 */
package media

import android.content.Context
import org.json.JSONObject

/** Formats one SDK log line as JSON: tag, level, time and the values. */
class LogLineFormatter(@JvmField val context: Context) {
    fun format(tag: String, level: String, values: Map<*, *>): JSONObject {
        val line = JSONObject()
        line.put("tag", tag)
        line.put("level", level)
        // The time is taken when format runs, not when the values were gathered.
        line.put("time", System.currentTimeMillis())
        line.put("values", JSONObject(values))
        return line
    }
}
