// Stand-in for Google datatransport's SynchronizationGuard.CriticalSection: work run inside the event store's lock.
package app.sync

interface CriticalSection {
    fun runDatabaseTask(): Any?
}
