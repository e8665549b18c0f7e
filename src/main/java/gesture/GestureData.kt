/*
 * Holds one touch gesture as public mutable fields that the pipeline fills in stages. updateBounds
 * derives bounds from the sub-gesture samples, and isComplete turns true once a target is set.
 * duplicate gives a copy whose scalar fields can change without touching the original.
 */
package gesture

import android.graphics.Rect
import model.EventSink

/**
 * One recorded gesture: its type code, session time in seconds, end point (x, y) and start point
 * (rawX, rawY) in screen pixels. A trail (type 11) carries its samples in [subGestures].
 */
class GestureData(
    @JvmField var type: Int,
    @JvmField var time: Float,
    @JvmField var x: Int,
    @JvmField var y: Int,
    @JvmField var rawX: Int,
    @JvmField var rawY: Int,
    @JvmField var timestampMs: Long
) {
    @JvmField var orientation: Int = -1
    @JvmField var subGestures: List<GestureData> = emptyList()
    /** The screen action the gesture landed on, once found. */
    @JvmField var target: EventSink? = null
    @JvmField var responsive: Boolean = false
    @JvmField var rage: Boolean = false
    @JvmField var identifier: String? = null
    @JvmField var activityName: String? = null
    /** Area covered by the sub-gestures (see [updateBounds]). */
    @JvmField var bounds: Rect? = null

    /** A copy of this gesture's own values; the sub-gestures list is shared. */
    fun duplicate(): GestureData {
        val copy = GestureData(type, time, x, y, rawX, rawY, timestampMs)
        copy.orientation = orientation
        // The list, the target and the bounds Rect are shared by reference, so changing any of
        // them in place shows through both gestures.
        copy.subGestures = subGestures
        copy.target = target
        copy.responsive = responsive
        copy.rage = rage
        copy.identifier = identifier
        copy.activityName = activityName
        copy.bounds = bounds
        return copy
    }

    /** Sets [bounds] to the smallest rectangle holding every sub-gesture point. */
    fun updateBounds() {
        // With no samples the method returns early, and bounds keeps its earlier value, which may
        // be null.
        if (subGestures.isEmpty()) return
        // Seeding with the first point rather than an empty Rect keeps (0,0) out of the union.
        // Samples (5,7) and (9,3) give left 5, top 3, right 9 and bottom 7.
        val rect = Rect(subGestures[0].x, subGestures[0].y, subGestures[0].x, subGestures[0].y)
        for (g in subGestures) rect.union(g.x, g.y)
        bounds = rect
    }

    /** A gesture is complete once its screen action target is known. */
    fun isComplete(): Boolean = target != null

    override fun toString(): String =
        "GestureData(type=$type, time=$time, x=$x, y=$y, rawX=$rawX, rawY=$rawY, orientation=$orientation, " +
            "responsive=$responsive, rage=$rage, target=$target, subGestures=${subGestures.size})"
}
