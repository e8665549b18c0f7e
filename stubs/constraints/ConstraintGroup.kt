// Stand-in for androidx.constraintlayout's ConstraintSet: the constraints it holds by view id.
package constraints

import android.content.Context
import android.util.AttributeSet

class ConstraintGroup {
    @JvmField val entries = HashMap<Int, ConstraintEntry>()

    companion object {
        // Always returns a blank entry and ignores attrs, unlike ConstraintSet, which parses them.
        @JvmStatic
        fun fromAttributes(context: Context, attrs: AttributeSet): ConstraintEntry = ConstraintEntry()
    }
}
