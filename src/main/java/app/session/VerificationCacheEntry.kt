package app.session

import org.json.JSONObject

/** A cached verify response with the time it was stored. */
data class VerificationCacheEntry(val createdAt: Long, val payload: JSONObject)
