package gesture

/** A screen action named by a cross-platform layer: the touch position and the element's content (its name). */
data class CrossPlatformScreenAction(
    val x: Int,
    val y: Int,
    val content: String?
)
