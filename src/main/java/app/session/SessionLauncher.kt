/*
 * Starts session cancellation without waiting for it, on a process-wide IO scope backed by a
 * SupervisorJob. Because of that job, one failed cancellation does not cancel the scope for later
 * calls. The gateway is looked up on the caller's thread before anything is launched.
 */
package app.session

import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Helper for launching session cancellation.
 */
object SessionLauncher {

    // Long-lived scope for session operations
    private val scope = CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    /**
     * Fire-and-forget session cancellation.
     */
    fun launch(session: SessionEndReason?, trigger: BasePolicyHolder, reason: String?) {
        // This only catches failures from the gateway lookup. If the lookup throws, nothing is
        // launched. Exceptions inside the launched coroutine are not caught here.
        try {
            // Get the central gateway
            val gateway = AppComponent.get().getScreenActionController()

            // Launch coroutine that delegates to gateway
            scope.launch { startSessionCoroutine(gateway, trigger, session, reason) }
        } catch (e: Exception) {
            // This needs only the verbose flag, unlike the logging elsewhere, which also needs the
            // debug flag.
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal(
                        "[CANCEL_HELPER] Cancel gateway unavailable, no session to cancel: " + e.message,
                        Verbose.LogLevel.ERROR,
                        Verbose.LogTag.SESSION
                    )
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
        }
    }

}
