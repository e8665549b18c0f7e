/*
 * Names a context by the activity it wraps. It unwraps ContextWrapper base contexts one level at a
 * time until it finds an Activity. Otherwise it falls back to the class of the context it was
 * given.
 */
package signature

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** The context part of a manual occlusion descriptor (ManualDescriptor.contextSignature). */
object ContextSignature {
    /** The class name of the activity behind [context], else of the context itself. */
    @JvmStatic
    fun of(context: Context): String {
        var current: Context? = context
        // The walk stops at the first context that is not a wrapper. A chain ending in a plain
        // Context therefore yields the starting context's class, not the innermost one's.
        while (current is ContextWrapper) {
            // The first Activity found wins, even if the activities are nested wrappers.
            if (current is Activity) return current.javaClass.name
            current = current.baseContext
        }
        return context.javaClass.name
    }
}
