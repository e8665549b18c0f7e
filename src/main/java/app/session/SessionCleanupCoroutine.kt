/*
 * Runs the deferred activity phase on the main thread and cancels the verified session if that
 * phase throws.
 */
package app.session

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SessionController2.sessionCleanupCoroutine(
    session: SessionContext2,
    activity: Activity
) {
    try {
        withContext(Dispatchers.Main) {
            deferredActivityPhase(this@sessionCleanupCoroutine, session, activity)
        }
    } catch (e: Exception) {
        cancelVerifiedSession(session, e)
    }
}
