package screenshot

/** Whether the screen is occluded, and whether its gestures are hidden too. */
data class OcclusionState(val occluded: Boolean, val hideGestures: Boolean)
