package app.session

import org.json.JSONArray

/** A session's JSON parts: events, screens, logs and extras. */
class SessionPayload(
    @JvmField val events: JSONArray,
    @JvmField val screens: JSONArray,
    @JvmField val logs: JSONArray,
    @JvmField val extras: JSONArray
)
