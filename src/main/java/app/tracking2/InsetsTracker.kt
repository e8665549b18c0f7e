/*
 * Computes the screen rectangles covered by the IME insets of an activity's root view, throttled
 * by a minimum interval from its config. The class also serves as a holder for a cached boolean
 * setting. updateInsets reads the root window insets, records whether they are visible or
 * non-zero, and caches them with the time of the read; within the interval it reuses the cache.
 * collectInsetRects turns an Insets value into one edge-aligned rectangle for each non-zero side.
 */
package app.tracking2

import androidx.core.view.ViewCompat
import androidx.core.graphics.Insets as InsetValues
import capture.InsetsConfig
import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Also used as a cached boolean setting: when built from a key, [config] holds that key
 * and [cachedInsets] holds the stored Boolean value, if any.
 */
class InsetsTracker {
    val config: Any

    /**
     * Time of the last inset read in updateInsets; in the key form, other code such as
     * AutoEventSetupTask sets it.
     */
    var lastTimeMillis: Long = 0
    /**
     * Holds an Insets value in the config form, starting at Insets.NONE, or a stored Boolean in
     * the key form.
     */
    var cachedInsets: Any? = null
    var insetsPresent = false

    constructor(config: InsetsConfig) {
        this.config = config
        this.cachedInsets = InsetValues.NONE
    }

    constructor(key: String, defaultValue: Boolean) {
        this.insetsPresent = defaultValue
        this.config = key
    }

    fun updateInsets(activity: Activity): List<Rect?> {
        val config = this.config as InsetsConfig
        val now = System.currentTimeMillis()
        val content = activity.findViewById<View?>(android.R.id.content)
        val rootView = if (content != null) content.getRootView() else null

        // Example: with an interval of 500, a last read at 1000 and now at 1300, 300 < 500, so the
        // cached insets are reused. An interval of 0 or less always reads again.
        val freshEnough =
            (config.minIntervalMillis > 0 && now - lastTimeMillis < config.minIntervalMillis)
        if (freshEnough && rootView != null) {
            return collectInsetRects(cachedInsets as InsetValues, rootView)
        }

        // The timestamp is updated even when no root view or insets are found and nothing new is
        // cached.
        lastTimeMillis = now
        if (rootView != null) {
            val windowInsets = ViewCompat.getRootWindowInsets(rootView)
            if (windowInsets != null) {
                val impl = windowInsets
                // Type mask 8 selects the IME insets
                val insets = impl.getInsets(8)
                val visible = impl.isVisible(8)
                insetsPresent = visible || insets.left > 0 || insets.top > 0 || insets.right > 0 || insets.bottom > 0
                cachedInsets = insets
            }
        }

        // insetsPresent keeps its previous value when no insets were read in this call.
        if (!insetsPresent || cachedInsets == InsetValues.NONE) {
            return listOf<Rect>()
        }
        if (rootView == null) {
            return listOf<Rect>()
        }

        val rects = collectInsetRects(cachedInsets as InsetValues, rootView)
        if (config.isSkipEmpty && rects.isEmpty()) {
            return listOf<Rect>()
        }
        return rects
    }

    /** The stored Boolean value when one was cached, otherwise [insetsPresent]. */
    val isInsetsPresent: Boolean
        get() = (cachedInsets as Boolean?) ?: insetsPresent

    companion object {
        /**
         * Rectangles are in view-local coordinates and span the whole view along their side. For
         * example, a 1080x2000 view with a bottom inset of 800 gives Rect(0, 1200, 1080, 2000).
         * The order is bottom, left, right, top, and rectangles overlap at corners where two sides
         * are non-zero.
         */
        fun collectInsetRects(insets: InsetValues, view: View): ArrayList<Rect?> {
            val rects = ArrayList<Rect?>()
            val width = view.width
            val height = view.height
            if (width <= 0 || height <= 0) return rects
            if (insets.bottom > 0) {
                rects.add(Rect(0, height - insets.bottom, width, height))
            }
            if (insets.left > 0) {
                rects.add(Rect(0, 0, insets.left, height))
            }
            if (insets.right > 0) {
                rects.add(Rect(width - insets.right, 0, width, height))
            }
            if (insets.top > 0) {
                rects.add(Rect(0, 0, width, insets.top))
            }
            return rects
        }
    }
}
