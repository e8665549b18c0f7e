package app.capture2

import android.view.SurfaceView
import kotlin.jvm.internal.Ref

/**
 * Fills the refs in place; location is left untouched unless the view is shown with positive size.
 */
fun viewLocationCoroutine(
    shown: Ref.BooleanRef,
    view: SurfaceView,
    width: Ref.IntRef,
    height: Ref.IntRef,
    location: IntArray
) {
    shown.element = view.isShown
    width.element = view.width
    height.element = view.height
    // The screen position is only read for a visible view with a non-empty size.
    if (shown.element && width.element > 0 && height.element > 0) {
        view.getLocationOnScreen(location)
    }
}
