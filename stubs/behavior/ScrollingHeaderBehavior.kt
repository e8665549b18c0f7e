// Stand-in for Material's HeaderBehavior (its fling scroller and scrollTo), under the name the files use.
package behavior

import android.view.View
import android.widget.OverScroller
import app.layout.CoordinatorLayout

open class ScrollingHeaderBehavior {
    @JvmField var scroller: OverScroller? = null

    /**
     * Moves nothing and answers 0, unlike HeaderBehavior.
     */
    open fun scrollTo(parent: CoordinatorLayout, child: View, newOffset: Int): Int = 0
}
