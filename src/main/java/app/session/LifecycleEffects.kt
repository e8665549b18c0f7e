/*
 * Immutable effect records; data classes compare by value.
 */
package app.session

/** Effects AnalyticsSession.onTimerEvent decides and its caller performs. */
data class SetBackgroundEffect(val isBackground: Boolean)

data class ScheduleStopEffect(val stop: Boolean, val reason: StopReason)

/**
 * Both values are milliseconds: the wait before the break and the break's length.
 */
data class ScheduleBreakEffect(val delayMs: Long, val breakDurationMs: Long)
