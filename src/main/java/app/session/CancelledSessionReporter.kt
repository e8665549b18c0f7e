package app.session

import android.content.Context
import app.cache.CacheStore as VerificationStore
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Reports a cancelled session to the backend: a POST of the cancel reason to the session's
 * `cancelledSessionUrl` from its cached verification response, on a background thread. [onSuccess]
 * runs on a 2xx answer, [onFailure] otherwise (no URL, transport error, other status).
 */
object CancelledSessionReporter {

    @JvmStatic
    fun report(context: Context, reason: Int, sessionId: String, onSuccess: Runnable, onFailure: Runnable) {
        val cached = VerificationStore(context).get("verification_cache_session_${sessionId.hashCode()}")
        val url = try {
            cached?.let { JSONObject(it).optJSONObject("payload")?.optJSONObject("data")?.optString("cancelledSessionUrl") }
        } catch (e: Exception) {
            null
        }
        if (url.isNullOrEmpty()) {
            onFailure.run()
            return
        }
        Thread {
            val body = JSONObject().put("sessionId", sessionId).put("reason", reason).toString()
                .toRequestBody("application/json".toMediaType())
            val ok = try {
                SessionDataHelper.primary.createHttpClient()
                    .newCall(Request.Builder().url(url).post(body).build())
                    .execute().use { it.isSuccessful }
            } catch (e: Exception) {
                false
            }
            if (ok) onSuccess.run() else onFailure.run()
        }.start()
    }
}

/** Cancel report accepted: the session's file and stored cancellation are cleared. */
internal class SessionCallbackRef(
    val uploader: ModularFileUploader,
    val sessionId: String,
    val preferenceHelper: prefs.CacheStore,
    val kind: Int
) : Runnable {
    override fun run() {
        uploader.finishSession(sessionId, preferenceHelper)
    }
}
