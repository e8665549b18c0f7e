/*
 * Gesture helpers: occlusion lookup through the shared rule registry, copying a gesture and its
 * sub-gestures into a snapshot recorded in the fact log, and a half-open angle test.
 */
package app.session

import com.uxcam.screenshot.model.UXCamOcclusion
import gesture.GestureData

/** Helpers of the gesture listener: occlusion lookup, gesture records and angle tests. */
object GestureUtils {

    /** The first screen occlusion in force (API, dashboard, start configuration) that covers [screenName]. */
    @JvmStatic
    fun occlusionForScreen(screenName: String?): UXCamOcclusion? =
        (app.core.ActivityTracker.getInstance().occlusionRulesRepository as app.rules.RuleRegistry).occlusionFor(screenName)

    /**
     * Adds a gesture record to [log], with a snapshot of the gesture and its trail, and returns
     * it. [isIgnored] marks gestures on screens that record no gestures.
     */
    @JvmStatic
    fun recordGesture(log: FactLog, gesture: GestureData, isIgnored: Boolean, sessionTimeUs: Long): GestureRecordedEvent {
        // The list is sized to the sub-gesture count so the copy loop never grows it.
        val trail = ArrayList<GestureTrailSnapshot>(gesture.subGestures.size)
        for (sub in gesture.subGestures) trail.add(GestureTrailSnapshot(sub.type, sub.time, sub.x, sub.y))
        val snapshot = GestureSnapshot(
            gesture.type, gesture.time, gesture.x, gesture.y, gesture.rawX, gesture.rawY,
            gesture.orientation, gesture.responsive, gesture.activityName, trail,
            gesture.target?.describe()?.toString()
        )
        // The record takes the next id from the log's counter before it is added to the log.
        val record = GestureRecordedEvent(log.idCounter.getAndIncrement(), snapshot, sessionTimeUs, isIgnored)
        log.addFact(record)
        return record
    }

    /** True when [angle] (degrees) lies in [from, to). */
    @JvmStatic
    /** Gestures are recorded only while capture is enabled. */
    internal fun isRecordingAllowed(options: CaptureOptions): Boolean = options.enabled

    /**
     * For example, angle 45 with from 0 and to 45 is false while 0 is true; the upper bound
     * belongs to the next range.
     */
    fun isAngleBetween(angle: Double, from: Float, to: Float): Boolean = angle >= from && angle < to
}
