/*
 * A session result that bundles verified recording settings, optional upload tokens, metadata and
 * an optional raw JSON response.
 */
package app.session

import org.json.JSONObject

data class Success2(
    val verifiedSettings: RecordingConfig,
    val uploadTokens: UploadTokens?,
    val metadata: VerificationMetadata,
    val rawResponse: JSONObject?
) : SessionResult()
