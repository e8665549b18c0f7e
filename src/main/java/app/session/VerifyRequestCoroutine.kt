/*
 * Runs one app-key verification as a suspend call and turns it into a SessionResult. When the
 * network state is DISCONNECTED it answers from the service's cached verification alone. Otherwise
 * it suspends and does one of three things: replays a stored per-session response, reports that
 * there is no connectivity, or builds a form POST from the client's parameter object and enqueues
 * it. The coroutine is resumed only by a single-use callback handed to p_2. After it resumes, any
 * failure except PRECONDITION_FAILED is replaced by cached settings when the service has them.
 */
package app.session

import android.content.Context
import com.uxcam.UXCam
import com.uxcam.screenaction.log.Verbose
import app.core.SdkEventLogger as CommonUtility
import okhttp3.FormBody
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Request
import okio.Buffer as DataBuffer
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.suspendCancellableCoroutine
import net.HttpSupport
import app.network.NetworkUtils
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * Perform the actual verification request.
 *
 * @param context Context with verification metadata.
 * @param service Verification service instance.
 * @param appKey The app key to verify.
 * @return SessionResult indicating success or failure.
 */
internal suspend fun verifyRequest(
    context: VerificationContext,
    service: VerificationService,
    appKey: String
): SessionResult {
    val sessionInfo = context.sessionInfo
    // With no session info the stage counts as NEW, so the log reads SessionStage=new,
    // SessionMode=online and SessionId=N/A.
    val stage = sessionInfo?.sessionStage ?: app.session.SessionStage.NEW
    val sessionType = if (stage == app.session.SessionStage.REVERIFY) "reverify" else "new"
    val sessionMode = if (sessionInfo?.isReverifyPending() == true) "offline" else "online"
    val sessionId = sessionInfo?.backendSessionId ?: "N/A"
    
    // Only the first eight characters of the app key are logged; a shorter key is logged whole.
    logVerbose(Verbose.LogTag.VERIFY, Verbose.LogLevel.INFO) {
        "[VERIFY_START] AppKey=${appKey.take(8)}" +
        " SessionStage=$sessionType" +
        " SessionMode=$sessionMode" +
        " SessionId=$sessionId" +
        " ForceRefresh=${context.forceRefresh}" +
        " NetworkStatus=${context.networkStatus}"
    }
    
    // Debug verbose with internal context
    logDebug(Verbose.LogTag.DEFAULT, Verbose.LogLevel.DEBUG) {
        "[VERIFY_CONTEXT] Environment=${context.environment.type}" +
        " PendingSessions=${context.pendingCounts?.sessions}" +
        " PendingVideos=${context.pendingCounts?.videos}" +
        " PendingDebugLogs=${context.pendingCounts?.debugLogs}"
    }

    // Case 1: Network disconnected - try cache fallback
    if (context.networkStatus == NetworkState.DISCONNECTED) {
        logVerbose(Verbose.LogTag.VERIFY, Verbose.LogLevel.ERROR) {
            "[VERIFY_NETWORK_ERROR] AppKey=${appKey.take(8)}" +
            " SessionStage=$sessionType" +
            " SessionMode=$sessionMode" +
            " SessionId=$sessionId" +
            " NetworkStatus=DISCONNECTED" +
            " AttemptingCacheFallback=true"
        }
        
        logDebug(Verbose.LogTag.DEFAULT, Verbose.LogLevel.WARNING) {
            "[VERIFY_NETWORK_ERROR] Network disconnected - attempting cache fallback"
        }
        // When disconnected, no request is attempted: a cached result is returned as is, and
        // without one the failure is marked retryable.
        val cachedSettings = service.loadCachedVerification(appKey)
        if (cachedSettings != null) {
            return cachedSettings
        } else {
            return Failure5(
                reason = ErrorCode2.NETWORK_ERROR,
                message = "No network connectivity and no cached settings available",
                retryable = true
            )
        }
    }

    // The block below only starts the work; the coroutine stays suspended until the callback runs.
    val response = suspendCancellableCoroutine<SessionResult> { cont ->
        val resumed = AtomicBoolean(false)
        // compareAndSet lets only the first result resume the continuation, so a second callback
        // or one arriving after cancellation is ignored instead of resuming twice.
        val callback: (SessionResult) -> Unit = { result ->
            if (resumed.compareAndSet(false, true)) cont.resume(result)
        }

        // Any exception from sendVerification is swallowed so that it cannot stop the request from
        // being built.
        runCatching {
            service.deferredState.value.sendVerification(appKey)
        }

        val verificationResponse =
            com.google.firebase.messaging.p_2(callback, service, context, appKey)

        val sessionInfo = context.sessionInfo
        val oldSessionId = sessionInfo?.backendSessionId
        // Only REVERIFY turns this off; a null session info or any other stage leaves it true.
        val shouldSendDebugLog = sessionInfo?.sessionStage != app.session.SessionStage.REVERIFY

        // Check cache first
        val verificationClient = service.deferredState.value.verificationClient
        // An empty stored id is labelled new_session here, although the cache lookup below runs
        // for any non-null id.
        val verificationType = if (!oldSessionId.isNullOrEmpty()) "offline_session" else "new_session"
        val sessionIdForLog = oldSessionId ?: "N/A"
        
        logVerbose(Verbose.LogTag.VERIFY, Verbose.LogLevel.INFO) {
            "[REPO_VERIFY_START] AppKey=${appKey.take(8)}" +
            " Type=$verificationType" +
            " SessionId=$sessionIdForLog" +
            " SendDebugLog=$shouldSendDebugLog"
        }
        
        // Try to get cached verification for this session
        val cachedResponse: JSONObject? = if (oldSessionId != null) {
            // The stored response for a session sits under the key verification_response_ followed
            // by the session id; a null context yields no stored string.
            val sharedPrefs = (verificationClient.e as Context?)?.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
            val cachedJsonString = if (sharedPrefs == null) "" else sharedPrefs.getString("verification_response_$oldSessionId", null)
            if (!cachedJsonString.isNullOrEmpty()) {
                try {
                    val cached = JSONObject(cachedJsonString)
                    // A parsed response is kept only when p_2.e returns true for it; otherwise it
                    // is treated as a cache miss.
                    if (com.google.firebase.messaging.p_2.e(cached)) cached else null
                } catch (e: Exception) {
                    logDebug(Verbose.LogTag.DEFAULT, Verbose.LogLevel.WARNING) { "Failed to parse cached response: ${e.message}" }
                    null
                }
            } else null
        } else null
        
        // The labelled run lets each early exit skip the remaining request steps while still
        // reaching the cancellation handler registered after it.
        run request@{
            if (cachedResponse != null) {
                logVerbose(Verbose.LogTag.VERIFY, Verbose.LogLevel.INFO) {
                    "[REPO_CACHE_HIT] SessionId=$oldSessionId" +
                    " Type=$verificationType" +
                    " Source=PreferenceHelper"
                }
                
                logDebug(Verbose.LogTag.DEFAULT, Verbose.LogLevel.DEBUG) { "[REPO_CACHE_HIT] Using cached verification response, bypassing network call" }
                
                // Process cached response directly
                verificationResponse.n(cachedResponse, 0L, 0L)
                // On a hit both numeric arguments are zero and no HTTP call is made.
                return@request
            }
            
            // Cache miss - proceed with network call
            if (oldSessionId != null) {
                logVerbose(Verbose.LogTag.VERIFY, Verbose.LogLevel.INFO) {
                    "[REPO_CACHE_MISS] SessionId=$oldSessionId" +
                    " Proceeding with network verification"
                }
            }

            // A null context counts as no network, because the comparison is against true.
            if ((verificationClient.e as Context?)?.let { NetworkUtils.isNetworkAvailable(it) } != true) {
                // Here the failure is handed to j as an IOException instead of resuming directly.
                CommonUtility.logEvent("could not start verification: no internet", null)
                
                logVerbose(Verbose.LogTag.VERIFY, Verbose.LogLevel.ERROR) {
                    "[REPO_NETWORK_ERROR] AppKey=${appKey.take(8)}" +
                    " Type=$verificationType" +
                    " SessionId=$sessionIdForLog" +
                    " Error=NoInternetConnection" +
                    " Result=FAILURE"
                }
                
                logDebug(Verbose.LogTag.DEFAULT, Verbose.LogLevel.WARNING) { "[REPO_NETWORK_ERROR] No internet connection, aborting verification" }
                verificationResponse.j(IOException("No internet connection"))
                return@request
            }

            (verificationClient.w as JSONObject).put("appKey", appKey)

            // The session and file counts are read after refresh calls and sent as Int values in
            // the parameter object.
            val version = verificationClient.v as SessionCounts
            version.refresh()
            val sessionCount = version.sessionCount
            version.refresh()
            val videoCount = version.uxcamFileCount
            version.refresh()
            var sessionsPendingOnDevice = sessionCount.toInt()
            var videosPendingOnDevice = videoCount.toInt()
            (verificationClient.w as JSONObject).put("sessionsPendingOnDevice", sessionsPendingOnDevice)
            (verificationClient.w as JSONObject).put("videosPendingOnDevice", videosPendingOnDevice)

            val formBuilder = FormBody.Builder()
            
            // For a re-verification the old id is sent as sessionId, and the parameters stored
            // under that id are loaded.
            if (oldSessionId != null) {
                formBuilder.add("sessionId", oldSessionId)
                val sharedPreferences = (verificationClient.e as Context?)?.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
                val json = try {
                    val jsonString = if (sharedPreferences == null) "" else sharedPreferences.getString(oldSessionId, null)
                    // A missing or empty entry gives an empty object, and so does a parse failure
                    // in the catch below; both leave the current parameters in place.
                    if (jsonString.isNullOrEmpty()) JSONObject() else JSONObject(jsonString!!)
                } catch (e: Exception) {
                    logDebug(Verbose.LogTag.DEFAULT, Verbose.LogLevel.ERROR) { "Failed to get cached params: ${e.message}" }
                    JSONObject()
                }
                
                // Use params restored from cache
                if (json.length() > 0) {
                    // A non-empty stored object replaces the parameter object entirely, so the
                    // appKey and pending counts put above are sent only if the stored object holds
                    // them.
                    verificationClient.w = json
                }
                
                logVerbose(Verbose.LogTag.VERIFY, Verbose.LogLevel.INFO) {
                    "[REPO_REVERIFY] SessionId=$oldSessionId" +
                    " HasCachedParams=${json.length() > 0}" +
                    " ParamCount=${(verificationClient.w as JSONObject).length()}"
                }
                
                logDebug(Verbose.LogTag.DEFAULT, Verbose.LogLevel.DEBUG) { "[REPO_REVERIFY] Re-verification for offline session" }
            } else {
                logDebug(Verbose.LogTag.VERIFY, Verbose.LogLevel.INFO) { "[REPO_NEW_SESSION] ParamCount=${(verificationClient.w as JSONObject).length()}" }
                logDebug(Verbose.LogTag.DEFAULT, Verbose.LogLevel.DEBUG) { "[REPO_NEW_SESSION] New session verification" }
            }

            // Add params to form
            run {
                // Every key in the parameter object becomes a form field, with its value converted
                // by toString.
                val keys = (verificationClient.w as JSONObject).keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    formBuilder.add(key, (verificationClient.w as JSONObject).get(key).toString())
                }
            }

            (verificationClient.w as JSONObject).let {
                // The counts are read back from the object actually sent, so after a restore the
                // log shows the stored values, or 0 when a key is absent.
                sessionsPendingOnDevice = it.optInt("sessionsPendingOnDevice", 0)
                videosPendingOnDevice = it.optInt("videosPendingOnDevice", 0)
            }

            // With no old session the literal string "null" is recorded.
            val hashMap = hashMapOf(
                "oldSessionId" to (oldSessionId ?: "null"),
                "appKey" to appKey,
                "pendingSessionCount" to UXCam.pendingUploads().toString()
            )
            CommonUtility.logEvent("verificationStarted", hashMap)

            logDebug(Verbose.LogTag.VERIFY, Verbose.LogLevel.INFO) {
                "[REPO_API_CALL] AppKey=${appKey.take(8)}" +
                " Type=$verificationType" +
                " SessionId=$sessionIdForLog" +
                " PendingSessions=$sessionsPendingOnDevice" +
                " PendingVideos=$videosPendingOnDevice"
            }

            val keyHasher = verificationClient.i as AppKeyHasher
            try {
                // Any exception from key derivation, body building or enqueueing is caught below
                // and passed to j wrapped in an IOException.
                val (baseUrl, requestKey) = AppKeyHasher.deriveKeyPair(appKey)
                val requestBody = formBuilder.build()
                // Building the logged body is wrapped in runCatching so that a logging failure
                // cannot abort the request; fields are joined as name=value pairs with '&', as in
                // a form body.
                runCatching {
                    val body = buildString {
                        val builderKeysSize = requestBody.size
                        for (i in 0 until builderKeysSize) {
                            if (i > 0) append('&')
                            val name = requestBody.name(i)
                            val value = requestBody.value(i)
                            append(name)
                            append('=')
                            // The app key is shortened here like in every other log line
                            append(if (name == "appKey") value.take(8) else value)
                        }
                    }
                    logVerbose(Verbose.LogTag.VERIFY, Verbose.LogLevel.INFO) {
                        "Verification request -> url: $baseUrl, body: $body"
                    }
                }

                // The IntRef starts at 0 and is handed to HttpSupport together with the request
                // key, hasher, body and verificationResponse, which receive the asynchronous
                // result.
                val counterRef = kotlin.jvm.internal.Ref.IntRef()
                val requestCallback = HttpSupport(counterRef, requestKey, keyHasher, requestBody, verificationResponse)
                val apiClient = keyHasher.apiClient
                val requestBuilder = Request.Builder()
                requestBuilder.url(baseUrl)
                requestBuilder.header("Content-Type", "application/x-www-form-urlencoded")
                requestBuilder.post(requestBody)
                val request = requestBuilder.build()
                // The body is written to a scratch buffer before the call is enqueued
                val buffer = DataBuffer()
                request.body?.writeTo(buffer)
                (apiClient.client as HttpClient).newCall(request).enqueue(requestCallback)
            } catch (e: Exception) {
                verificationResponse.j(IOException(e))
            }
        }

        // Marking the result as delivered on cancellation makes any later callback a no-op.
        cont.invokeOnCancellation { resumed.set(true) }
    }
    when (response) {
        is Success2 -> {
            return response
        }
        is Failure5 -> {
            // Unless the precondition failed, fall back to a previously cached response if available
            if (response.reason != ErrorCode2.PRECONDITION_FAILED) {
                val cached = service.loadCachedVerification(appKey)
                if (cached != null) {
                    logVerbose(Verbose.LogTag.VERIFY, Verbose.LogLevel.INFO) {
                        "[VERIFY_CACHE_FALLBACK] AppKey=${appKey.take(8)}" +
                        " Using cached settings after failure"
                    }
                    return cached
                }
            }
        }
    }
    // Reached by failures without a usable cache and by any result that is neither Success2 nor
    // Failure5.
    return response
}

/** Logs through [Verbose] when verbose logging is enabled. */
private inline fun logVerbose(tag: Verbose.LogTag, level: Verbose.LogLevel, message: () -> String) {
    // Because the function is inline, the message lambda is evaluated only when logging is
    // enabled, so a disabled log costs no string building.
    if (Verbose.verboseEnabled) {
        try {
            Verbose.logInternal(message(), level, tag)
        } catch (e: Exception) {
            // Errors from building or writing the message are printed and never reach the caller.
            e.printStackTrace()
        }
    }
}

/** Logs through [Verbose] only when both verbose and debug logging are enabled. */
private inline fun logDebug(tag: Verbose.LogTag, level: Verbose.LogLevel, message: () -> String) {
    // Both flags must be set; verbose alone is not enough for these messages.
    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
        try {
            Verbose.logInternal(message(), level, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
