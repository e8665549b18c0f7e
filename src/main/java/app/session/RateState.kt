package app.session

/** Background-break bookkeeping of the lifecycle (see AnalyticsSession.onTimerEvent). */
data class RateState(
    val wasBackgrounded: Boolean = false,
    val isBackgrounded: Boolean = false,
    val activeThresholdMs: Long = 0L,
    val backgroundedAtMs: Long = 0L,
    val backgroundBreakThresholdMs: Long = 0L,
) {
    /** While the app is away inside an armed background break, automatic starts wait. */
    val isRateLimited: Boolean get() = isBackgrounded
}
