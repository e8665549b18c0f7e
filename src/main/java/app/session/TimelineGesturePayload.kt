/*
 * Holds one timeline gesture entry: position, timing, orientation, flags, trail and optional
 * screen-action JSON.
 */
package app.session

data class TimelineGesturePayload(
    val gesture: Int,
    val timeSeconds: Float,
    val x: Int,
    val y: Int,
    val orientation: Int,
    val responsive: Boolean,
    val rage: Boolean,
    val trail: ArrayList<Any?>,
    val screenActionJson: String?
)
