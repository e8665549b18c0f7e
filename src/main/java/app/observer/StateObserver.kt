/*
 * Volatile state, so the last value a collector writes is visible to any reader.
 */
package app.observer

/** Watches the lifecycle states of [source] (an AnalyticsSession); the last one collected is [state]. */
class StateObserver(@JvmField val source: Any?) {
    @Volatile
    @JvmField
    var state: Any? = null
}
