// Stand-in for Google datatransport's SynchronizationGuard.CriticalSection.
package guard

interface GuardedWork {
    fun runDatabaseTask(): Any?
}
