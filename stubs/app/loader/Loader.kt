// Stand-in for media3's Loader (only its error actions are used here).
package app.loader

import app.retry.RetryDecision

object Loader {
    /** Do not retry; the load fails. */
    @JvmField
    val NO_RETRY = RetryDecision(2, Long.MIN_VALUE + 1)
}
