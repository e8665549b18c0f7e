/*
 * Keeps one process-wide, volatile reference to the current session clock.
 */
package app.session

/** Holds the clock of the session whose recording anchor is loaded; null between sessions. */
internal object SessionHolder {
    @Volatile
    var current: SessionClock? = null
}
