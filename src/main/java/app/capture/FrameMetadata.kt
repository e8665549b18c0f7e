/*
 * Describes one captured frame, with every field defaulting to empty, zero or false.
 */
package app.capture

data class FrameMetadata(
    val captureMethod: String = "",
    val captureTimeMs: Long = 0L,
    val screenDensity: Float = 0f,
    val orientation: Int = 0,
    val occlusionApplied: Boolean = false
)
