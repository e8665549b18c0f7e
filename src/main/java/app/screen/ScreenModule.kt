/*
 * One process-wide set of tracked root views, reached through ScreenModule.instance.
 */
package app.screen

import android.view.ViewGroup
import java.util.Collections
import java.util.WeakHashMap

/** The screen module: keeps the decor views whose screens are tracked. */
class ScreenModule {
    private val tracker = ViewTracker()

    fun viewTracker(): ViewTracker = tracker

    /** The tracked root views, held weakly so a gone window drops out. */
    class ViewTracker {
        /**
         * A set backed by a WeakHashMap, so roots are held weakly and compared with equals.
         * WeakHashMap has no locking of its own, so both methods lock the set.
         */
        private val roots: MutableSet<ViewGroup> = Collections.newSetFromMap(WeakHashMap())

        fun track(root: ViewGroup) {
            synchronized(roots) { roots.add(root) }
        }

        fun isTracked(root: ViewGroup): Boolean = synchronized(roots) { roots.contains(root) }
    }

    companion object {
        @JvmField
        val instance = ScreenModule()
    }
}
