/*
 * Three process-wide atomic counters: registration passes, tracked views and skipped views.
 */
package tracking

import java.util.concurrent.atomic.AtomicInteger

/** Counters of the occlusion view-registration passes. */
object ViewTrackingStats {
    /**
     * These are incremented from any thread without locking.
     */
    @JvmField val passCount = AtomicInteger()
    @JvmField val trackedCount = AtomicInteger()
    @JvmField val skippedCount = AtomicInteger()
}
