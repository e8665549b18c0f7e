package core

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import net.ResponseHandler
import org.json.JSONObject

/**
 * The answer to a cancel POST for backend session [requestKey] (kind 12): a "success" status
 * resumes [continuation], any other answer or a failed call resumes it with the error.
 */
class CancelResponse(
    @JvmField val kind: Int,
    private val continuation: CancellableContinuation<Unit>,
    private val requestKey: String,
) : ResponseHandler {

    override fun n(json: JSONObject, requestSentAt: Long, responseReceivedAt: Long) {
        if (!continuation.isActive) return
        if (json.optString("status") == "success") continuation.resume(Unit)
        else continuation.resumeWithException(IllegalStateException("Cancel of $requestKey refused: $json"))
    }

    override fun j(exception: IOException) {
        if (continuation.isActive) continuation.resumeWithException(exception)
    }
}
