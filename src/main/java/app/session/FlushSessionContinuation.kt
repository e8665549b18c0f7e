/*
 * Suspend lambda that stops the owner's session, passing reportEnabled as isManual, forceRefresh
 * as skipUpload, an empty reason and the stored listener.
 */
package app.session

import kotlinx.coroutines.CoroutineScope

internal class FlushSessionContinuation(
    private val owner: SessionStopper,
    private val reportEnabled: Boolean,
    private val forceRefresh: Boolean,
    private val config: SessionStopListener,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The leading optional argument keeps its default value.
        owner.stopSession(isManual = reportEnabled, reason = "", skipUpload = forceRefresh, listener = config)
    }
}
