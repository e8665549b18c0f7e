/*
 * Keeps a concurrent set of activity names that settings handling clears and refills; adding a
 * name twice keeps a single copy.
 */
package screens

import java.util.concurrent.ConcurrentHashMap

/** Activities the settings response ("activitiesToIgnore") excludes from recording. */
object IgnoredActivities {
    private val names: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Clears the list before a new settings response fills it. */
    @JvmStatic
    fun remove() {
        names.clear()
    }

    @JvmStatic
    fun put(name: String) {
        names.add(name)
    }
}
