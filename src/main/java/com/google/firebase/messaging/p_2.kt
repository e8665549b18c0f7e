package com.google.firebase.messaging

import android.content.Context
import app.session.ErrorCode2
import app.session.Failure5
import app.session.SessionResult
import app.session.Success2
import app.session.VerificationContext
import app.session.VerificationManager
import java.io.IOException
import org.json.JSONObject

/**
 * Merged class with untyped slots. With (context, device, keyHasher, prefs, counter) it is the
 * verification client: [e] the Context, [w] the request params (JSONObject), [v] the pending
 * upload counter, [i] the key hasher. With (callback, service, context, appKey) it is the verify
 * response handler: [n] turns a response into a result, [j] a failed call.
 */
class p_2 : net.ResponseHandler {
    @JvmField var e: Any? = null
    @JvmField var w: Any? = null
    @JvmField var v: Any? = null
    @JvmField var i: Any? = null
    private var device: Any? = null
    private var prefs: Any? = null
    private var callback: ((SessionResult) -> Unit)? = null
    private var service: VerificationManager? = null
    private var verificationContext: VerificationContext? = null
    private var appKey: String? = null

    constructor(context: Context, device: Any?, keyHasher: Any?, prefs: Any?, counter: Any?) {
        e = context
        this.device = device
        i = keyHasher
        this.prefs = prefs
        v = counter
        w = JSONObject()
    }

    /** The secure storage's cipher algorithms: [v] the key cipher's, [w] the storage cipher's. */
    constructor(keyAlgorithm: Any?, storageAlgorithm: Any?) {
        v = keyAlgorithm
        w = storageAlgorithm
    }

    internal constructor(
        callback: (SessionResult) -> Unit,
        service: VerificationManager,
        context: VerificationContext,
        appKey: String,
    ) {
        this.callback = callback
        this.service = service
        this.verificationContext = context
        this.appKey = appKey
    }

    /** Handles a verify response body; [requestSentAt] and [responseReceivedAt] are epoch ms (0 for a cached one). */
    override fun n(json: JSONObject, requestSentAt: Long, responseReceivedAt: Long) {
        val result: SessionResult = try {
            if (!e(json)) {
                refused(json)
            } else {
                val sessionId = json.optJSONObject("data")?.optString("sessionId")?.takeIf { it.isNotEmpty() }
                val config = VerificationManager.parseRecordingConfig(sessionId, json)
                if (config == null) {
                    Failure5(ErrorCode2.INVALID_RESPONSE, "Verify response has no data", retryable = true)
                } else {
                    val success = Success2(
                        config,
                        VerificationManager.parseCancelledSessionUpload(json),
                        service!!.parseVerificationMetadata(json, verificationContext!!),
                        json,
                    )
                    service!!.storeVerification(appKey!!, sessionId ?: "", success)
                    success
                }
            }
        } catch (ex: Exception) {
            Failure5(ErrorCode2.INVALID_RESPONSE, ex.message, retryable = true, exception = ex)
        }
        callback?.invoke(result)
    }

    /** A call that produced no response: reported as a retryable network failure. */
    override fun j(exception: IOException) {
        callback?.invoke(Failure5(ErrorCode2.NETWORK_ERROR, exception.message, retryable = true, exception = exception))
    }

    private fun refused(json: JSONObject): Failure5 {
        val code = json.optInt("code", 0)
        val message = json.optString("message").takeIf { it.isNotEmpty() } ?: "Verification refused"
        return when (code) {
            401, 403 -> Failure5(ErrorCode2.INVALID_APP_KEY, message, retryable = false)
            412 -> Failure5(ErrorCode2.PRECONDITION_FAILED, message, retryable = false)
            429 -> Failure5(ErrorCode2.RATE_LIMITED, message, retryAfterSeconds = json.optLong("retryAfter", 60))
            in 500..599 -> Failure5(ErrorCode2.SERVER_ERROR, message)
            else -> Failure5(ErrorCode2.INVALID_RESPONSE, message)
        }
    }

    companion object {
        /** True for a successful verify response: status "success" and a "data" object. */
        @JvmStatic
        fun e(json: JSONObject): Boolean =
            json.optString("status") == "success" && json.optJSONObject("data") != null
    }
}
