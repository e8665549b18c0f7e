/*
 * Provides untyped slots that each owner fills and then casts back. In the occlusion registry
 * role, the slots are maps that tie views to block states. occlusionRegistry fills the slots.
 * occludeView and the OcclusionRunnable steps change the maps, and f then recomputes one view's
 * effective state in w. j and k read w and e, and findOccludedViews turns j's result into the
 * renderer's types. Every reader assumes the slot types that occlusionRegistry sets.
 */
package androidx.appcompat.widget

import app.occlusion2.ManualDescriptor
import app.occlusion2.ManualDescriptorEntry
import app.occlusion2.OcclusionRunnable
import app.occlusion2.ViewBlockState

/**
 * An SDK holder under a repackaged name (not part of appcompat). Three holders share it: the log
 * hub AppComponent builds (d = upload parameters, e = log uploader, i = log storage, V = its
 * coroutine scope), CacheManager's upload reporter (V = pass-pending flag, d = cache, e = dispatcher,
 * i/v = queues, w = executor, U = scheduler) and the occlusion registry ([occlusionRegistry], also
 * named OcclusionViewScanner). The slots are untyped; readers cast them.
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
     * Occlusion registry role: the occluded views under [filter]'s root (those with a state in w,
     * and the manual ones, which a tag's clear of w leaves occluded until [unOccludeView]), manual
     * where the view was occluded by [occludeView].
     */
    @Suppress("UNCHECKED_CAST")
    fun j(filter: viewocclusion.ViewFilter): List<viewocclusion.OcclusionSource> {
        // If w is not a WeakHashMap, because the holder serves another role or is unset, there are
        // no states and the result is empty.
        val states = w as? java.util.WeakHashMap<android.view.View, Any?> ?: return emptyList()
        val manual = e as java.util.WeakHashMap<android.view.View, *>
        // Adding the two key sets makes a set, so a view in both maps is listed once. Only views
        // whose root view is the filter's root are kept.
        return (states.keys + manual.keys).filter { it.rootView === filter.viewRoot }.map { view ->
            val origin = if (manual.containsKey(view)) viewocclusion.OcclusionOrigin.MANUAL else viewocclusion.OcclusionOrigin.AUTOMATIC
            // The state in w is used before the manual entry. A missing state, or one that is not
            // a ViewBlockState, means gestures are not blocked.
            viewocclusion.OcclusionSource(origin, view, ((states[view] ?: manual[view]) as? ViewBlockState)?.blockGestures ?: false)
        }
    }

    /** The occluded views under [root]'s window, for the renderer. */
    fun findOccludedViews(root: app.occlusion2.ViewFilter): List<app.scan.OccludedView> =
        j(viewocclusion.ViewFilter(root.viewRoot.rootView)).map {
            // j sets every source's view, so the !! holds. A manual origin becomes the DYNAMIC
            // source and any other origin the SCAN source.
            app.scan.OccludedView(it.view!!, if (it.type == viewocclusion.OcclusionOrigin.MANUAL) app.scan.OccludedView.Source.DYNAMIC else app.scan.OccludedView.Source.SCAN)
        }

    /** Whether views were occluded manually. */
    fun hasAllStaticContents(): Boolean = (U as Map<*, *>).isNotEmpty()

    /** Whether the screen scan found views to occlude. */
    fun hasAllDynamicContents(): Boolean = (v as Map<*, *>).isNotEmpty()

    /** Adds the views the screen scan found under [root]'s window (BackgroundTaskRunnable kind 8). */
    fun N(root: app.occlusion2.ViewFilter, views: Set<android.view.View>) {
        // The views are copied into a new LinkedHashSet, so later changes to the caller's set
        // don't reach the step. run() executes it on the calling thread.
        flutter.channel.BackgroundTaskRunnable(LinkedHashSet(views), this, root, 8).run()
    }

    /** Resolves the manual occlusions under the window root [root] (OcclusionRunnable mode 0). */
    fun m(root: android.view.View) = OcclusionRunnable(root, this).run()

    /**
     * Occludes [view] (its gestures too when [blockGestures]) until [unOccludeView]; kept by its
     * descriptor, so the view found again under a new window root is occluded too.
     */
    @Suppress("UNCHECKED_CAST")
    fun occludeView(view: android.view.View, blockGestures: Boolean) {
        (i as java.util.WeakHashMap<android.view.View, *>).remove(view)
        // A view with no descriptor is kept only in e. Since e has weak keys, that occlusion ends
        // when the view is collected.
        descriptor.DescriptorLookup.descriptorOf(view)?.let {
            (U as LinkedHashMap<ManualDescriptor, ManualDescriptorEntry>)[it] = ManualDescriptorEntry(it, blockGestures)
        }
        (e as java.util.WeakHashMap<android.view.View, ViewBlockState>)[view] = ViewBlockState(blockGestures)
        // f runs last, after i has lost the view and e has gained it, so it stores the manual
        // state in w. If i still held the view, f would remove it from w instead.
        f(view, this)
    }

    /** Ends the occlusion of [view] (OcclusionRunnable's removal mode). */
    fun unOccludeView(view: android.view.View) = OcclusionRunnable(2, this, view).run()

    /** Screen registry role: the views that have an effective occlusion state (the keys of w). */
    fun k(): List<android.view.View> =
        (w as? java.util.WeakHashMap<*, *>)?.keys?.filterIsInstance<android.view.View>() ?: emptyList()

    /** Value read on the main thread for a waiting caller (TaskRunnable kind 25): slot d. */
    fun p(): Any? = d

    /** The main-thread scan of TaskRunnable kind 10 (no caller builds that kind; its scan is not recoverable): the node's view. */
    fun o(root: layout.ViewTreeNode): Any? = root.view

    companion object {
        /** A new occlusion registry: its main handler and its view maps. */
        @JvmStatic
        fun occlusionRegistry(): z1_2 = z1_2().apply {
            // For this role, slot d is a Handler on the main looper, and p() returns it unchanged.
            d = android.os.Handler(android.os.Looper.getMainLooper())
            e = java.util.WeakHashMap<android.view.View, ViewBlockState>()
            // Only the keys of i matter; it is used as a set of views whose occlusion was removed.
            i = java.util.WeakHashMap<android.view.View, Unit>()
            // Maps each root to the states of the views tracked under it; f searches every root's
            // map.
            v = java.util.WeakHashMap<android.view.View, java.util.WeakHashMap<android.view.View, Any?>>()
            w = java.util.WeakHashMap<android.view.View, Any?>()
            // The LinkedHashMap keeps descriptors in the order they were first added. Occluding
            // the same descriptor again replaces its entry but keeps its place.
            U = LinkedHashMap<ManualDescriptor, ManualDescriptorEntry>()
        }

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
            // Removal wins: a view in i is dropped from w whatever e or v hold for it.
            if ((host.i as java.util.WeakHashMap<android.view.View, *>).containsKey(view)) {
                states.remove(view)
                return
            }
            // A manual state in e comes first. Otherwise the state comes from the first root map
            // in v that has the view, in the WeakHashMap's unspecified iteration order.
            val state = (host.e as java.util.WeakHashMap<android.view.View, *>)[view]
                ?: (host.v as java.util.WeakHashMap<*, *>).values.firstNotNullOfOrNull { (it as Map<*, *>)[view] }
            // A view found in neither map is removed, so w keeps no stale state for it.
            if (state != null) states[view] = state else states.remove(view)
        }
    }
}
