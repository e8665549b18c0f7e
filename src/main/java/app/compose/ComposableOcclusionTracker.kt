/*
 * Keeps two separate views of Compose occlusion: bounds looked up per context, and the registered
 * composables filtered to those on the current window roots. update builds a new list and swaps it
 * in with one volatile write, so occludedComposables returns either the old or the new list, never
 * a partial one.
 */
package app.compose

import android.content.Context
import android.graphics.Rect
import com.uxcam.screenaction.models.OccludeComposable
import model.ViewRootData
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Bounds of the Compose nodes marked for occlusion, kept per context (screen). */
class ComposableOcclusionTracker {
    /**
     * Weak keys let a context be collected together with its bounds.
     */
    private val boundsByContext = WeakHashMap<Context, List<Rect>>()

    @Synchronized
    fun getBoundsForContext(ctx: Context): List<Rect> = boundsByContext[ctx] ?: emptyList()

    /** The composables registered for occlusion. */
    @JvmField
    val registered: MutableList<OccludeComposable> = CopyOnWriteArrayList()

    @Volatile
    private var current: List<OccludeComposable> = emptyList()

    /** Recomputes the occluded composables for [roots]: a composable whose host is gone or outside every root is left out. */
    fun update(roots: List<ViewRootData?>) {
        current = registered.filter { c ->
            val host = c.view.get() ?: return@filter false
            // A composable counts when its host shares a window root with any non-null root; null
            // roots are skipped.
            roots.any { it != null && it.view.rootView === host.rootView }
        }
    }

    fun occludedComposables(): List<OccludeComposable> = current
}
