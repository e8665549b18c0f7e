// Stands in for Google datatransport's SynchronizationGuard: runs a critical section under the store's lock.
package app.cache

import app.sync.CriticalSection

interface Cache {
    fun runCriticalSection(section: CriticalSection): Any?
}
