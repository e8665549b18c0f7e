package app.session

/** The session clock's start bases, returned by SessionClock.start for caching. */
data class CachedRecord(
    val startElapsedNanos: Long,
    val startElapsedMillis: Long,
    val startWallMillis: Long,
    val localId: String
)
