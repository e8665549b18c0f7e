/*
 * Holds a parsed threads JSON array and its top-of-stack string.
 */
package app.session

import org.json.JSONArray

data class JsonParsedThread(
    @JvmField val threads: JSONArray,
    @JvmField val topOfStack: String
)
