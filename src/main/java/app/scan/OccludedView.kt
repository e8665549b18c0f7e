package app.scan

import android.view.View

/** A view found to be occluded under a window root, with what marked it ([tag]). */
class OccludedView(@JvmField val view: View, @JvmField val tag: Source) {
    /** What marked the view: marked at run time, an instance of a class marked sensitive, or found by the screen scan. */
    enum class Source { DYNAMIC, STATIC, SCAN }
}
