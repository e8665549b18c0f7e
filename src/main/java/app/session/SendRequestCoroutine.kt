/*
 * Suspends until a form-encoded POST of a start request's payload to the given url completes. The
 * body is built by ActivityTracker, and the call is sent asynchronously on the OkHttp client held
 * by the factory-made client. The HttpSupport callback carries a CancelResponse bound to the
 * continuation, so the result arrives through it. Any exception during setup fails the
 * continuation instead.
 */
package app.session

import okio.Buffer as DataBuffer
import app.core.ActivityTracker
import core.CancelResponse
import okhttp3.OkHttpClient as RequestClient
import okhttp3.RequestBody as RequestContent
import kotlinx.coroutines.suspendCancellableCoroutine
import net.HttpSupport

internal suspend fun sendRequestCoroutine(
    tracker: ActivityTracker,
    requestKey: String,
    request: StartRequest,
    url: String
) {
    suspendCancellableCoroutine<Unit> { continuation ->
        try {
            val requestBody = ActivityTracker.buildRequestBody(tracker, requestKey, request.payload)
            val client = (tracker.clientFactory as ServiceFactory).invoke() as AppKeyHasher
            val cancelResponse = CancelResponse(12, continuation, requestKey)
            val counter = kotlin.jvm.internal.Ref.IntRef()
            val callback = HttpSupport(counter, null, client, requestBody, cancelResponse)
            val holder = client.apiClient
            val builder = okhttp3.Request.Builder()
            builder.url(url)
            builder.header("Content-Type", "application/x-www-form-urlencoded")
            builder.post(requestBody)
            val httpRequest = builder.build()
            val buffer = DataBuffer()
            val content = httpRequest.body as RequestContent?
            content?.writeTo(buffer)
            (holder.client as RequestClient).newCall(httpRequest).enqueue(callback)
        } catch (ex: Exception) {
            // The continuation is resumed with the failure only while it is still active, so it is
            // not resumed a second time.
            if (continuation.isActive) {
                continuation.resumeWith(Result.failure(ex))
            }
        }
    }
}
