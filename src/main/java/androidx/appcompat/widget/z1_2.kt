package androidx.appcompat.widget

/**
 * An SDK holder under a repackaged name (not part of appcompat). Two holders share it: the log
 * hub AppComponent builds (d = upload parameters, e = log uploader, i = log storage, V = its
 * coroutine scope) and CacheManager's upload reporter (V = running flag, d = cache, e = dispatcher,
 * i/v = queues, w = executor, U = scheduler). The slots are untyped; readers cast them.
 */
class z1_2 {
    @JvmField var d: Any? = null
    @JvmField var e: Any? = null
    @JvmField var i: Any? = null
    @JvmField var v: Any? = null
    @JvmField var w: Any? = null
    @JvmField var U: Any? = null
    @JvmField var V: Any? = null

    /**
     * Entries-notify step (TaskRunnable kind 3): the entries and their values are handed to the
     * hub's dispatcher slot (e) when it takes them.
     */
    @Suppress("UNCHECKED_CAST")
    fun l(entries: List<*>, values: Map<*, *>) {
        (e as? (List<*>, Map<*, *>) -> Unit)?.invoke(entries, values)
    }

    /**
     * View occlusion finder (ActivityTracker.viewOcclusionFinder): the occlusion sources kept in
     * slot v that lie under [filter]'s root.
     */
    fun j(filter: viewocclusion.ViewFilter): List<viewocclusion.OcclusionSource> {
        val sources = v as? List<*> ?: return emptyList()
        return sources.filterIsInstance<viewocclusion.OcclusionSource>()
            .filter { val view = it.view; view != null && filter.accepts(view) }
    }

    /** Screen registry role: the views that have an effective occlusion state (the keys of w). */
    fun k(): List<android.view.View> =
        (w as? java.util.WeakHashMap<*, *>)?.keys?.filterIsInstance<android.view.View>() ?: emptyList()

    /** Value read on the main thread for a waiting caller (TaskRunnable kind 25): slot d. */
    fun p(): Any? = d

    /** The main-thread scan of TaskRunnable kind 10 (no caller builds that kind; its scan is not recoverable): the node's view. */
    fun o(root: layout.ViewTreeNode): Any? = root.view

    companion object {
        /**
         * Occlusion registry role (e = manually occluded views, v = views tracked per root,
         * i = views whose occlusion was removed, w = effective state per view): after [view] was
         * added to or removed from those maps, stores its state in w (a manual state first), or
         * drops it from w when it was removed or is no longer in any map.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun f(view: android.view.View, host: z1_2) {
            val states = host.w as java.util.WeakHashMap<android.view.View, Any?>
            if ((host.i as java.util.WeakHashMap<android.view.View, *>).containsKey(view)) {
                states.remove(view)
                return
            }
            val state = (host.e as java.util.WeakHashMap<android.view.View, *>)[view]
                ?: (host.v as java.util.WeakHashMap<*, *>).values.firstNotNullOfOrNull { (it as Map<*, *>)[view] }
            if (state != null) states[view] = state else states.remove(view)
        }
    }
}
