package app.occlusion

import android.view.View
import android.view.ViewGroup
import app.occlusion2.ViewFilter
import app.scan.OccludedView
import java.util.Collections
import java.util.WeakHashMap

/**
 * The sensitive-view registry: view classes marked sensitive for every screen (static contents)
 * and single view instances marked at run time (dynamic contents, held weakly).
 */
class OcclusionViewScanner {
    @JvmField
    val staticContents: MutableSet<Class<*>> = Collections.synchronizedSet(LinkedHashSet())

    @JvmField
    val dynamicContents: MutableSet<View> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    fun hasAllStaticContents(): Boolean = staticContents.isNotEmpty()

    fun hasAllDynamicContents(): Boolean = dynamicContents.isNotEmpty()

    /** The views the screen scan (ScanJob) found to occlude, by window root; both held weakly. */
    private val scanned = WeakHashMap<View, MutableSet<View>>()

    /** Adds the views a scan found to occlude under [root]'s window. */
    @Synchronized
    fun N(root: ViewFilter, views: Collection<View>) {
        if (views.isEmpty()) return
        scanned.getOrPut(root.viewRoot) { Collections.newSetFromMap(WeakHashMap()) }.addAll(views)
    }

    /** Drops the scanned views of [root]'s window that are no longer attached under it. */
    @Synchronized
    fun m(root: View) {
        val views = scanned[root] ?: scanned[root.rootView] ?: return
        views.removeAll { !it.isAttachedToWindow || it.rootView !== root.rootView }
        if (views.isEmpty()) scanned.values.remove(views)
    }

    /**
     * The views to occlude under [root]'s window: those marked at run time, the instances of the
     * classes marked sensitive, and those the screen scan found; each view once.
     */
    fun findOccludedViews(root: ViewFilter): List<OccludedView> {
        val rootView = root.viewRoot.rootView
        val found = LinkedHashMap<View, OccludedView.Source>()
        synchronized(dynamicContents) {
            for (view in dynamicContents) if (view.rootView === rootView) found[view] = OccludedView.Source.DYNAMIC
        }
        val classes = synchronized(staticContents) { staticContents.toList() }
        if (classes.isNotEmpty()) {
            fun walk(view: View) {
                if (!found.containsKey(view) && classes.any { it.isInstance(view) }) found[view] = OccludedView.Source.STATIC
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(rootView)
        }
        synchronized(this) {
            val views = scanned[root.viewRoot] ?: scanned[rootView]
            views?.forEach { if (!found.containsKey(it) && it.rootView === rootView) found[it] = OccludedView.Source.SCAN }
        }
        return found.map { (view, source) -> OccludedView(view, source) }
    }
}
