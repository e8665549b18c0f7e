// Stands in for Google datatransport's DefaultScheduler persist step (persist the event, then schedule upload).
package app.runtime

import app.sync.CriticalSection

class PersistTask(
    @JvmField val scheduler: MapRuntime,
    @JvmField val context: Any?,
    @JvmField val event: transport.TransportEvent,
    @JvmField val kind: Int
) : CriticalSection {
    /**
     * Persists and schedules nothing, unlike the datatransport step.
     */
    override fun runDatabaseTask(): Any? = null
}
