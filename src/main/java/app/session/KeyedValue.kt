/*
 * Reads one named section of an S3 upload payload into an upload config.
 */
package app.session

import org.json.JSONObject

/** A string value wrapped as one keyed entry (built by [FileFilterFunction]'s variant 11). */
internal class KeyedValue(val value: String) {

    /** The upload target under the section [value] of the S3 payload: its `url` and `body` form fields; null when missing. */
    fun extract(payload: JSONObject): S3UploadConfig? {
        val section = payload.optJSONObject(value) ?: return null
        val url = section.optString("url")
        // optString gives an empty string for a missing url, so a section without one yields null.
        if (url.isEmpty()) return null
        val body = section.optJSONObject("body") ?: JSONObject()
        val fields = LinkedHashMap<String, String>()
        for (key in body.keys()) fields[key] = body.optString(key)
        // The expected status is parsed from success_action_status: "201" gives 201, and a missing
        // or non-numeric value gives null.
        return S3UploadConfig(url, fields, fields["success_action_status"]?.toIntOrNull())
    }
}
