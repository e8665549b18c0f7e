package app.occlusion2

import android.view.View
import android.view.ViewGroup

/**
 * A null contextSignature, windowType, hierarchyPath or viewClassName acts as a wildcard where
 * that field is checked.
 */
class ManualDescriptor(
    val viewId: Int,
    val contextSignature: String?,
    val windowType: Int?,
    val hierarchyPath: List<Int>?,
    val viewClassName: String?,
) {
    fun matchesClassName(view: View): Boolean {
        // Compares the exact runtime class name, so a subclass of the expected class does not
        // match.
        val expectedName = viewClassName ?: return true
        return view.javaClass.name == expectedName
    }

    /**
     * Tries viewId first and falls back to hierarchyPath when the id is missing, unresolved or has
     * the wrong class. With no path, that fallback returns null.
     */
    fun findView(root: ViewGroup): View? {
        var current: View = root

        if (viewId != View.NO_ID) {
            val byId = root.findViewById<View?>(viewId)
            if (byId != null && matchesClassName(byId)) {
                return byId
            }
        }

        val path = hierarchyPath ?: return null
        // An empty path means the root itself is the target.
        if (path.isEmpty()) {
            return root.takeIf(::matchesClassName)
        }

        // Each index picks a child of the previous view. For example, [0, 2] is the root's first
        // child, then that child's third child.
        for (index in path) {
            val group = current as? ViewGroup ?: return null
            // A non-group step or an out-of-range index ends the walk with null instead of
            // throwing.
            if (index < 0 || index >= group.childCount) {
                return null
            }
            current = group.getChildAt(index)
        }

        return current.takeIf(::matchesClassName)
    }

    fun matchesContext(
        type: Int?,
        signature: String?,
    ): Boolean {
        // A descriptor with a non-null windowType never matches a null type, as when the layout
        // params are not WindowManager.LayoutParams.
        val signatureMatches = contextSignature == null || contextSignature == signature
        val typeMatches = windowType == null || windowType == type
        return signatureMatches && typeMatches
    }

    /**
     * A ManualDescriptor that carries a view id equals one with the same id and window
     * configuration, and so never one without an id; two without an id compare all fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ManualDescriptor) return false

        // When either view has a real id, descriptors are considered equal
        // iff the view id AND the window configuration match.  This ignores
        // `viewClassName` / `hierarchyPath`.
        if (viewId != View.NO_ID || other.viewId != View.NO_ID) {
            return viewId == other.viewId &&
                contextSignature == other.contextSignature &&
                windowType == other.windowType
        }

        // Fallback when no id is available.
        return contextSignature == other.contextSignature &&
            windowType == other.windowType &&
            hierarchyPath == other.hierarchyPath &&
            viewClassName == other.viewClassName
    }

    override fun hashCode(): Int {
        // Follow the same logic as equals() above to keep the hash stable.
        if (viewId != View.NO_ID) {
            // For example, signature null, windowType 2 and viewId 5 give 0*31 + 2*31 + 5 = 67.
            var result = (contextSignature?.hashCode() ?: 0) * 31
            result += (windowType ?: 0) * 31
            result += viewId
            return result
        }

        // Standard 31-multiplier fold over the four fallback fields, with null counted as 0.
        var result = contextSignature?.hashCode() ?: 0
        result = 31 * result + (windowType ?: 0)
        result = 31 * result + (hierarchyPath?.hashCode() ?: 0)
        result = 31 * result + (viewClassName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "ManualDescriptor(viewId=$viewId, contextSignature=$contextSignature, windowType=$windowType, " +
            "hierarchyPath=$hierarchyPath, viewClassName=$viewClassName)"
}
