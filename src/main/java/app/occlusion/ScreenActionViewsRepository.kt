/*
 * Tracks which views are already wired so they are not wired again, and carries a rule registry
 * made at construction.
 */
package app.occlusion

import android.view.View
import java.util.Collections
import java.util.WeakHashMap

/**
 * The views already wired for screen-action tracking (held weakly, so a gone view drops out), and
 * the occlusion rule registry the config rules are submitted to.
 */
class ScreenActionViewsRepository {
    private val views: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

    @JvmField
    var ruleRegistry: Any? = app.rules.RuleRegistry()

    /**
     * The set backed by a WeakHashMap is not thread-safe, so both reads and writes lock on it.
     */
    fun contains(view: View): Boolean = synchronized(views) { views.contains(view) }

    fun add(view: View) {
        synchronized(views) { views.add(view) }
    }
}
