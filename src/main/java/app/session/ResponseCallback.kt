package app.session

import app.tasks.CancelStateManager
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp callback of one S3 upload: a response with the expected code (or any 2xx without one) is a
 * success carrying its ETag and headers, else a failure; a call that never got a response is a
 * retryable network failure.
 */
internal class ResponseCallback(
    private val listener: Listener,
    private val host: String,
    private val request: UploadRequest,
    private val httpUploader: CancelStateManager
) : Callback {

    override fun onResponse(call: Call, response: Response) {
        response.use {
            val code = it.code
            val headers = HashMap<String, String>()
            for (name in it.headers.names()) headers[name] = it.header(name) ?: ""
            val expected = request.expectedSuccessCode
            if (if (expected != null) code == expected else it.isSuccessful) {
                listener.onSuccess(Success(code, it.header("ETag"), headers))
            } else {
                listener.onFailure(Failure4(code, it.message.ifEmpty { "HTTP $code" },
                    if (code >= 500) FailureKind.SERVER else FailureKind.CLIENT,
                    code >= 500 || code == 429, null, it.body?.string(), headers, request.url))
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        listener.onFailure(Failure4(null, e.message ?: "Upload to $host failed", FailureKind.NETWORK, true, e, null, emptyMap(), request.url))
    }
}
