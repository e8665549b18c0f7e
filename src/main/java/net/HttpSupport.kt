package net

import app.session.AppKeyHasher
import com.google.firebase.messaging.p_2
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Callback of the verify POST. A call that fails before any response is sent once more to the
 * fallback URL ([fallbackUrl], from the secret hash); a response with a JSON body goes to the
 * handler's n, anything else to its j.
 */
class HttpSupport(
    private val attempts: Ref.IntRef,
    private val fallbackUrl: String,
    private val keyHasher: AppKeyHasher,
    private val body: FormBody,
    private val handler: p_2,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        if (attempts.element < MAX_RETRIES && !call.isCanceled()) {
            attempts.element++
            val request = Request.Builder()
                .url(fallbackUrl)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .post(body)
                .build()
            keyHasher.apiClient.client.newCall(request).enqueue(this)
            return
        }
        handler.j(e)
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            val text = it.body?.string().orEmpty()
            val json = try {
                JSONObject(text)
            } catch (ex: JSONException) {
                handler.j(IOException("Verify answered HTTP ${it.code} without a JSON body", ex))
                return
            }
            handler.n(json, it.sentRequestAtMillis, it.receivedResponseAtMillis)
        }
    }

    companion object {
        const val MAX_RETRIES = 1
    }
}
