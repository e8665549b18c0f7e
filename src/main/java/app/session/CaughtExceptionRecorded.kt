package app.session

import org.json.JSONObject

/** A caught exception recorded at the given raw session time. */
data class CaughtExceptionRecorded(
    val rawSessionTimeUs: Long,
    val payload: JSONObject
) : SessionEvent2()
