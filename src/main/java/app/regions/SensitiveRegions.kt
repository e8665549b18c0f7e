package app.regions

import android.graphics.Rect

/** The sensitive regions of the current screen, in screen pixels: those of views and loose rects. */
class SensitiveRegions(@JvmField val views: List<Region>, @JvmField val rects: List<Rect>) {
    /** The screen bounds of one sensitive view. */
    class Region(@JvmField val bounds: Rect)
}
