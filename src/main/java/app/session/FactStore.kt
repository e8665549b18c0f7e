/*
 * Keeps a session's facts in memory. addFact routes each fact by its type into a map keyed by
 * contextId or an append-only list. Screen transitions, called leases here, back a cached sorted
 * view that findLeaseAt, getLatestEpoch and getLatestLabel read. Writes that change the lease map
 * clear that cache, so the next read rebuilds it under the instance lock that addFact and
 * removeLease also hold.
 */
package app.session

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import app.session.GestureScreenActionUpdated as GestureScreenActionUpdate
import app.session.LeaseFact as AuxiliaryFact

/**
 * In-memory store for session facts.
 * Thread-safe for concurrent producers and consumers.
 */
class FactStore {
    // Indexed facts for efficient lookup
    val firstFramesById = ConcurrentHashMap<Long, FirstFrameForContext>()
    /**
     * Holds at most one transition per contextId, and the first one added for an id is kept.
     */
    val leaseFactsByEpoch = ConcurrentHashMap<Long, ScreenTransition>()
    val idCounter = AtomicLong(1) // ID counter, starting at 1
    
    // Append-only lists
    val eventLoggedFacts = CopyOnWriteArrayList<EventLogged>()
    val internalEventFacts = CopyOnWriteArrayList<InternalEventLogged>()
    val anrFacts = CopyOnWriteArrayList<AnrRecordedEvent>()
    val caughtExceptionFacts = CopyOnWriteArrayList<CaughtExceptionRecorded>()
    val gestureFacts = CopyOnWriteArrayList<GestureRecordedEvent>()
    
    val gestureScreenActionFacts = CopyOnWriteArrayList<GestureScreenActionUpdate>()
    val callbackFailureFacts = CopyOnWriteArrayList<CallbackFailureFact>()
    val auxiliaryFacts = CopyOnWriteArrayList<AuxiliaryFact>() 
    val gestureLabelFacts = CopyOnWriteArrayList<GestureScreenActionNamed>()
    @Volatile
    private var sortedLeases: List<ScreenTransition>? = null
    /**
     * Returns the entry at the last sorted index whose rawSessionTimeUs is at or below the given
     * time, or null. Example: times 10, 20, 30 with input 25 give the entry at 20, and input 5
     * gives null.
     */
    fun findLeaseAt(rawSessionTimeUs: Long): ScreenTransition? {
        val sorted = getSortedLeases()
        if (sorted.isEmpty()) return null
        // Binary search for latest lease <= rawSessionTimeUs.
        var low = 0
        var high = sorted.size - 1
        var bestIndex = -1
        while (low <= high) {
            val mid = (low + high) ushr 1
            if (sorted[mid].rawSessionTimeUs <= rawSessionTimeUs) {
                bestIndex = mid
                low = mid + 1
            } else {
                high = mid - 1
            }
        }
        return if (bestIndex >= 0) sorted[bestIndex] else null
    }
    /** Return session_epoch of the newest lease (last lease). */
    fun getLatestEpoch(): Long {
        // Returns 0 when no transition is stored.
        return getSortedLeases().lastOrNull()?.contextId ?: 0L
    }
    fun getLatestLabel(): String {
        return getSortedLeases().lastOrNull()?.screenName ?: "unknown"
    }
    @Synchronized
    fun getSortedLeases(): List<ScreenTransition> {
        sortedLeases?.let { return it }
        // Sorts a snapshot of the map by contextId, then rawSessionTimeUs, and caches it until the
        // next invalidation.
        val calculated = leaseFactsByEpoch.values.sortedWith(
            compareBy(ScreenTransition::contextId).thenBy(ScreenTransition::rawSessionTimeUs)
        )
        sortedLeases = calculated
        return calculated
    }
    /** Drops the cached sorted view of the leases. */
    @Synchronized
    fun invalidateSortedLeases() {
        sortedLeases = null
    }
    @Synchronized
    fun removeLease(epoch: Long) {
        firstFramesById.remove(epoch)
        // The cache is cleared only if a transition was actually removed. The first frame with the
        // same id is dropped either way.
        if (leaseFactsByEpoch.remove(epoch) != null) {
            sortedLeases = null
        }
    }

    @Synchronized
    fun addFact(fact: SessionEvent2) {
        // A fact of a type not listed here has no effect.
        when (fact) {
            is ScreenTransition -> {
                if (leaseFactsByEpoch.putIfAbsent(fact.contextId, fact) == null) {
                    sortedLeases = null
                }
            }
            is FirstFrameForContext -> {
                // Keeps only the earliest first frame per contextId, by captureTimeMs with ties
                // broken by monotonicNs. Example: a stored (100 ms, 5 ns) is replaced by (100 ms,
                // 3 ns) but not by (101 ms, 1 ns). replace and putIfAbsent fail if the entry
                // changed after it was read, so the loop retries.
                var updated = false
                while (!updated) {
                    val existing = firstFramesById[fact.contextId]
                    if (existing != null) {
                        val earlier = if (fact.captureTimeMs < existing.captureTimeMs) fact
                        else if (fact.captureTimeMs == existing.captureTimeMs && fact.monotonicNs < existing.monotonicNs) fact
                        else null
                        if (earlier == null) return // Keep the earliest stored fact
                        updated = firstFramesById.replace(fact.contextId, existing, earlier)
                    } else {
                        updated = firstFramesById.putIfAbsent(fact.contextId, fact) == null
                    }
                }
            }
            is EventLogged -> eventLoggedFacts.add(fact)
            is InternalEventLogged -> internalEventFacts.add(fact)
            is AnrRecordedEvent -> anrFacts.add(fact)
            is CaughtExceptionRecorded -> caughtExceptionFacts.add(fact)
            is GestureRecordedEvent -> gestureFacts.add(fact)
            is GestureScreenActionUpdate -> gestureScreenActionFacts.add(fact)
            is CallbackFailureFact -> callbackFailureFacts.add(fact)
            is AuxiliaryFact -> auxiliaryFacts.add(fact)
            is GestureScreenActionNamed -> gestureLabelFacts.add(fact)
        }
    }
}
