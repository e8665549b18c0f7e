/*
 * Holds one Rect that BoundsOverlay overwrites in place on every bounds change.
 */
package app.overlay

import android.graphics.Rect

/** The bounds an overlay covers; read by the overlay when it draws. */
class OverlayState {
    @JvmField
    val bounds = Rect()
}
