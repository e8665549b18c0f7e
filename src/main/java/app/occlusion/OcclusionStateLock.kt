/*
 * Pairs a volatile context with a recursive scan that gathers the editable text fields of a view
 * tree.
 */
package app.occlusion

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.capture.OcclusionComponentProvider
import textfield.TextFieldOcclusionHelper

/**
 * The lock guarding the occlusion state, and the context (screen) that state currently belongs to;
 * as the scan's component provider it finds the text fields a window shows.
 */
class OcclusionStateLock : OcclusionComponentProvider {
    @Volatile
    @JvmField
    var ctx: Context? = null

    /** The text fields under [root]: password fields always, the others unless the screen is excluded from text-field occlusion. */
    override fun collectOcclusions(root: ViewGroup, screenExcluded: Boolean): Set<View> {
        // Insertion order follows the depth-first walk, and the set keeps each view only once.
        val fields = LinkedHashSet<View>()
        fun walk(view: View) {
            // Example: on an excluded screen a password field is collected and a plain EditText is
            // not; on other screens both are collected.
            if (view is EditText && (!screenExcluded || TextFieldOcclusionHelper.isPassword(view))) fields.add(view)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return fields
    }
}
