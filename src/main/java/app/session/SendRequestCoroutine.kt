package app.session

import buffers.DataBuffer
import app.core.ActivityTracker
import core.CancelResponse
import httpclient.RequestClient
import httpclient.RequestContent
import kotlinx.coroutines.suspendCancellableCoroutine
import app.runtime.ContextInitializer

internal suspend fun sendRequestCoroutine(
    tracker: ActivityTracker,
    requestKey: String,
    request: StartRequest,
    url: String
) {
    // The call suspends until the enqueued callback resumes the continuation, or until the catch
    // below reports a failure.
    suspendCancellableCoroutine<Unit> { continuation ->
        try {
            val requestBody = ActivityTracker.buildRequestBody(tracker, requestKey, request.payload)
            val client = (tracker.clientFactory as ServiceFactory).invoke() as HttpClientWrapper
            // Gives the callback the continuation and request key so it can finish the suspended
            // call.
            val cancelResponse = CancelResponse(12, continuation, requestKey)
            val counter = kotlin.jvm.internal.Ref.IntRef()
            val callback = ContextInitializer(counter, null, client, requestBody, cancelResponse)
            val holder = client.clientHolder
            val builder = ContextInitializer(12)
            builder.url(url)
            builder.header("Content-Type", "application/x-www-form-urlencoded")
            builder.body(requestBody)
            val httpRequest = com.google.crypto.tink.internal.p_2(builder)
            val buffer = DataBuffer()
            // The body is written into a buffer before the call is enqueued; a null body skips
            // this step.
            val content = httpRequest.e as RequestContent?
            content?.writeTo(buffer)
            (holder.httpClient as RequestClient).newCall(httpRequest).enqueue(callback)
        } catch (ex: Exception) {
            // Resuming twice throws, so a failure is reported only while the continuation is still
            // active.
            if (continuation.isActive) {
                continuation.resumeWith(Result.failure(ex))
            }
        }
    }
}
