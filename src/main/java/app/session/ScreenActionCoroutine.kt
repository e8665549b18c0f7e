/*
 * Cancels the current session through a new ActivityTracker, maps the numeric status to a
 * SessionEndReason, and reports the outcome through the callbacks; an exception thrown by
 * onCanceled is also routed to onFailed.
 */
package app.session

import android.content.Context
import app.core.ActivityTracker

internal suspend fun screenActionCoroutine(
    context: Context,
    statusCode: Int,
    cancelReason: String,
    onCanceled: () -> Unit,
    onFailed: (Exception) -> Unit
) {
    try {
        val tracker = ActivityTracker(context)
        // A code with no matching reason falls back to UNKNOWN instead of failing.
        val statusCodeEnum = SessionEndReason.values().find { it.code == statusCode } ?: SessionEndReason.UNKNOWN

        val result = tracker.cancelSession(cancelReason, statusCodeEnum)

        if (result.isFailure) {
            val error = result.exceptionOrNull()
            // A failure that is not an Exception is wrapped in one carrying its message, or a
            // fixed text when there is none.
            val exception = error as? Exception ?: Exception(error?.message ?: "Unknown cancel failure")
            onFailed(exception)
        } else {
            onCanceled()
        }
    } catch (e: Exception) {
        onFailed(e)
    }
}
