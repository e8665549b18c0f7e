/*
 * Launches the cancel report on an IO-dispatched scope and adapts the Java Runnables to the
 * lambdas that screenActionCoroutine takes. report returns without waiting. SessionCallbackRef is
 * one such Runnable; it finishes the session through the uploader.
 */
package app.session

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Reports a cancelled session to the backend (screenActionCoroutine: the cancel RPC to the
 * session's `cancelledSessionUrl`), on a background thread. [onSuccess] runs once the backend took
 * it, [onFailure] otherwise.
 */
object CancelledSessionReporter {

    /**
     * SupervisorJob keeps one failed report from cancelling the scope and the reports after it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JvmStatic
    fun report(context: Context, reason: Int, sessionId: String, onSuccess: Runnable, onFailure: Runnable) {
        scope.launch { screenActionCoroutine(context, reason, sessionId, { onSuccess.run() }, { onFailure.run() }) }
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
