/*
 * Screenshot state with no locking on the list; only the AI flag is volatile.
 */
package app.rects

import android.graphics.Rect

/** The screenshot state: the rects found for the current frame and whether AI text detection is active. */
class RectStore {
    @JvmField
    val rects: MutableList<Rect?> = ArrayList()

    @Volatile
    @JvmField
    var aiActive: Boolean = false

    fun isAiActive(): Boolean = aiActive
}
