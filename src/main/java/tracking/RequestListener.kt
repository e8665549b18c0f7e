package tracking

import app.session.FailureKind

/** Told the outcome of an SDK request. */
interface RequestListener {
    fun onSuccess(success: RequestSuccess)

    fun onError(error: RequestError)
}

/** What a request expects back: a status code, or null to accept any successful one. */
class RequestSpec(@JvmField val expectedStatus: Int?)

data class RequestSuccess(
    val code: Int,
    val etag: String?,
    val headers: Map<String, String>,
)

data class RequestError(
    val code: Int?,
    val message: String,
    val kind: FailureKind,
    val retryable: Boolean,
    val cause: Throwable? = null,
    val body: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val requestTag: String? = null,
)
