/*
 * A single shared holder of the video size derived from the display metrics; getWidth and
 * getHeight return 0 until configure succeeds.
 */
package app.session

import android.graphics.Rect
import kotlin.math.roundToInt

/**
 * The display's size scaled for video: [configure] takes the current display bounds and scales
 * them so their short side is the requested one; both sides are 0 when no display is known.
 */
class DisplayInfo2 private constructor() {
    @JvmField var rotation: Int = -1
    @JvmField var needsUpdate: Boolean = true
    private var width = 0
    private var height = 0

    fun configure(shortSide: Int, bounds: Rect) {
        val metrics = AppContextHolder.appContext?.resources?.displayMetrics
        // The caller's Rect is overwritten with the display size; without a context it becomes 0
        // by 0.
        bounds.set(0, 0, metrics?.widthPixels ?: 0, metrics?.heightPixels ?: 0)
        val w = bounds.width()
        val h = bounds.height()
        if (w <= 0 || h <= 0 || shortSide <= 0) {
            width = 0
            height = 0
            return
        }
        // For example, a 1080x2400 display with shortSide 720 gives a scale of 0.667, so the
        // result is 720x1600.
        val scale = shortSide.toFloat() / minOf(w, h)
        width = (w * scale).roundToInt()
        height = (h * scale).roundToInt()
    }

    fun getWidth(): Int = width

    fun getHeight(): Int = height

    companion object {
        private val shared = DisplayInfo2()

        @JvmStatic
        fun instance(): DisplayInfo2 = shared
    }
}
