package app.compose

import com.uxcam.screenaction.models.OccludeComposable
import model.ViewRootData
import java.util.concurrent.CopyOnWriteArrayList

/** The composables registered for occlusion, kept to those still shown under the current window roots. */
class ComposableOcclusionTracker {
    @JvmField
    val registered: MutableList<OccludeComposable> = CopyOnWriteArrayList()

    @Volatile
    private var current: List<OccludeComposable> = emptyList()

    /** Recomputes the occluded composables for [roots]: a composable whose host is gone or outside every root is left out. */
    fun update(roots: List<ViewRootData?>) {
        current = registered.filter { c ->
            val host = c.view.get() ?: return@filter false
            roots.any { it != null && it.view.rootView === host.rootView }
        }
    }

    fun occludedComposables(): List<OccludeComposable> = current
}
