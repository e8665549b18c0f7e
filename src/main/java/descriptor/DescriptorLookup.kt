/*
 * Builds a view's lookup key by climbing from the view to its root and recording each child index
 * on the way. That path is then combined with the root's window type and context signature.
 */
package descriptor

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.occlusion2.ManualDescriptor
import signature.ContextSignature

/** Builds the manual occlusion descriptor that resolves to a view (the key it is registered under). */
object DescriptorLookup {
    /**
     * [view]'s id, the context signature and window type of its root view (as the scan of a window
     * root signs it, OcclusionRunnable), its child-index path from that root and its class name;
     * null when the view is not inside its root.
     */
    @JvmStatic
    fun descriptorOf(view: View): ManualDescriptor? {
        val root = view.rootView
        val path = ArrayList<Int>()
        var current = view
        // Each step inserts at the front, so the path reads root-first. A view that is child 2 of
        // the root's child 0 yields [0, 2].
        while (current !== root) {
            val parent = current.parent as? ViewGroup ?: return null
            path.add(0, parent.indexOfChild(current))
            current = parent
        }
        // Window type is null when the root's layout params are not window layout params.
        val windowType = (root.layoutParams as? WindowManager.LayoutParams)?.type
        return ManualDescriptor(view.id, ContextSignature.of(root.context), windowType, path, view.javaClass.name)
    }
}
