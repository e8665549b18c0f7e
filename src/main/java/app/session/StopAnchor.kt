package app.session

/**
 * Anchor values captured when a session stops.
 *
 * @param monotonicNs monotonic clock time in nanoseconds at stop
 * @param relativeMs relative time in milliseconds at stop
 * @param localSessionId local id of the session that was running at stop time
 * @param startWallClockMs wall-clock time at session start
 * @param stopWallClockMs  wall-clock time at stop
 */
 data class StopAnchor(
    val monotonicNs: Long,
    val relativeMs: Long,
    val localSessionId: String?,
    val startWallClockMs: Long,
    val stopWallClockMs: Long
)
