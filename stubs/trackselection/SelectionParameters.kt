// Stand-in for media3's DefaultTrackSelector.Parameters (the viewport constraints).
package trackselection

open class SelectionParameters(
    @JvmField val viewportWidth: Int,
    @JvmField val viewportHeight: Int,
    @JvmField val viewportOrientationMayChange: Boolean,
)
