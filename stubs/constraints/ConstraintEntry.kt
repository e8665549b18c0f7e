// Stand-in for androidx.constraintlayout's ConstraintSet.Constraint: a view id and its attribute groups.
package constraints

import android.content.Context
import android.util.AttributeSet

class ConstraintEntry {
    @JvmField var viewId: Int = -1
    @JvmField val layout = Layout()
    @JvmField val transform = Part()
    @JvmField val propertySet = Part()
    @JvmField val motion = Part()
    @JvmField val customAttributes = HashMap<String, Any?>()

    open class Part {
        // Ignores the attributes, unlike ConstraintLayout, which reads them into the group.
        fun fill(context: Context, attrs: AttributeSet) {
        }
    }

    class Layout : Part() {
        @JvmField var helperType: Int = 0
        @JvmField var isGuideline: Boolean = false
    }
}
