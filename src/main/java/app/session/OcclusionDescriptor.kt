package app.session

/**
 * Describes an occlusion: its type, blur radius, color and whether it applies without gestures.
 */
data class OcclusionDescriptor(
    val type: OcclusionType,
    val blurRadius: Int = 0,
    val color: Int = 0,
    val withoutGesture: Boolean
) {
    /**
     * The string spells out every field, so the output matches what a data class would generate.
     */
    override fun toString(): String {
        return "OcclusionDescriptor(type=$type, blurRadius=$blurRadius, " +
                "color=$color, withoutGesture=$withoutGesture)"
    }
}
