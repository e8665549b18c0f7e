/*
 * Gives screen tagging one holder for the shared activity tracker, its sensitive-view registry and
 * a private occlusion registry. Both tracker values are read afresh from ActivityTracker on every
 * get, while the occlusion registry lives as long as this holder.
 */
package app.core

import android.app.Activity
import android.view.View

/** The SDK parts screen tagging reaches: the activity tracker, the screen registry and the occlusion registry. */
class Components {
    /** The shared activity tracker, told of each tagged screen. */
    val activityTracker: Any? get() = ActivityTracker.getInstance()

    /** The occlusion registry: its screen views are the tagged screen's, cleared at the next tag. */
    val screenRegistry: Any? get() = ActivityTracker.getInstance().sensitiveViewRegistry

    private val occlusionRegistry = OcclusionRegistry()

    fun occlusionRegistry(): OcclusionRegistry = occlusionRegistry

    /** Views collected for occlusion from the current screen's view tree. */
    class OcclusionRegistry {
        /**
         * Guarded by the synchronized methods below; a root added twice is kept twice.
         */
        private val collected = ArrayList<View>()

        @Synchronized
        fun collect(root: View) {
            collected.add(root)
        }

        /**
         * Returns a copy, so a caller can iterate it while collect keeps running.
         */
        @Synchronized
        fun regions(): List<View> = ArrayList(collected)

        @Synchronized
        fun clear(activity: Activity) {
            collected.clear()
        }
    }

    companion object {
        @JvmField
        var instance: Components? = null
    }
}
