/*
 * Holds one gesture's position, orientation, responsiveness, activity and trail. Equals is still
 * generated from the constructor properties, while hashCode and toString are written by hand to
 * add a fixed isPlotted entry.
 */
package app.session

data class GestureSnapshot(
    val gesture: Int,
    val timeSeconds: Float,
    val x: Int,
    val y: Int,
    val rawX: Int,
    val rawY: Int,
    val orientation: Int,
    val isResponsive: Boolean,
    val activityName: String?,
    val trail: ArrayList<GestureTrailSnapshot>,
    val screenActionJson: String?
) {
    // isPlotted is always false; it has no property but still takes part in hashCode and toString
    override fun hashCode(): Int {
        var result = gesture.hashCode()
        result = 31 * result + timeSeconds.hashCode()
        result = 31 * result + x.hashCode()
        result = 31 * result + y.hashCode()
        result = 31 * result + rawX.hashCode()
        result = 31 * result + rawY.hashCode()
        result = 31 * result + orientation.hashCode()
        result = 31 * result + isResponsive.hashCode()
        // This constant term shifts every hash by the same amount, so snapshots that are equal
        // still hash equal.
        result = 31 * result + false.hashCode()
        result = 31 * result + (activityName?.hashCode() ?: 0)
        // The list hash depends on element order and on each trail snapshot's own hash.
        result = 31 * result + trail.hashCode()
        result = 31 * result + (screenActionJson?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints isPlotted=false between isResponsive and activityName, in the same order as the hash.
     */
    override fun toString(): String =
        "GestureSnapshot(gesture=$gesture, timeSeconds=$timeSeconds, x=$x, y=$y, rawX=$rawX, rawY=$rawY, " +
            "orientation=$orientation, isResponsive=$isResponsive, isPlotted=false, activityName=$activityName, " +
            "trail=$trail, screenActionJson=$screenActionJson)"
}
