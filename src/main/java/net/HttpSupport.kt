/*
 * Handles the outcome of an asynchronous OkHttp form POST. On a transport failure it may resend
 * the same form body to the fallback URL, passing itself as the callback again. The Ref counter is
 * shared across those calls, so a starting value above zero leaves fewer resends. Every response
 * is closed, and its body is parsed as JSON and passed on with its send and receive times.
 */
package net

import app.session.AppKeyHasher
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
 * Callback of the SDK's form POSTs (verify, cancel). A call that fails before any response is sent
 * once more to the fallback URL ([fallbackUrl], from the secret hash; none for a cancel); a response
 * with a JSON body goes to the handler's n, anything else to its j.
 */
class HttpSupport(
    private val attempts: Ref.IntRef,
    private val fallbackUrl: String?,
    private val keyHasher: AppKeyHasher,
    private val body: FormBody,
    private val handler: ResponseHandler,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        // Resends only when a fallback exists, fewer than MAX_RETRIES resends have happened and
        // the call was not cancelled. With MAX_RETRIES 1, a first failure at count 0 resends, and
        // the next failure sees 1 and goes to j.
        if (fallbackUrl != null && attempts.element < MAX_RETRIES && !call.isCanceled()) {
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
            // A missing body reads as empty text, which fails JSON parsing and so goes to j.
            val text = it.body?.string().orEmpty()
            val json = try {
                JSONObject(text)
            } catch (ex: JSONException) {
                handler.j(IOException("Verify answered HTTP ${it.code} without a JSON body", ex))
                return
            }
            // n receives no status code, so an HTTP error status with a JSON body reaches it just
            // like a success.
            handler.n(json, it.sentRequestAtMillis, it.receivedResponseAtMillis)
        }
    }

    companion object {
        const val MAX_RETRIES = 1
    }
}

/** What a form POST's answer goes to: [n] a JSON response (sent and received at, epoch ms), [j] a call that failed. */
interface ResponseHandler {
    fun n(json: JSONObject, requestSentAt: Long, responseReceivedAt: Long)
    fun j(exception: IOException)
}
