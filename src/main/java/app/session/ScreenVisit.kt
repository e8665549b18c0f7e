package app.session

/** One visit of a screen: its times (seconds), name, tab title, controller id, gestures and occlusion style. */
class ScreenVisit(
    @JvmField val screenName: String,
    @JvmField val visitTime: Float,
    @JvmField val activeTime: Float,
    @JvmField val tabTitle: String,
    @JvmField val controllerId: Int?,
    @JvmField val gestures: List<Gesture>,
    @JvmField val occlusion: OcclusionStyle?
) {
    /** A touch gesture: position, view index, type, whether it was handled, time, trail, flag and details JSON. */
    class Gesture(
        @JvmField val x: Int,
        @JvmField val y: Int,
        @JvmField val index: Int,
        @JvmField val type: Int,
        @JvmField val handled: Boolean,
        @JvmField val time: Float,
        @JvmField val trail: List<TrailPoint>,
        @JvmField val flagged: Boolean,
        @JvmField val details: String?
    )

    /** A point of a gesture's trail. */
    class TrailPoint(@JvmField val id: Int, @JvmField val time: Float, @JvmField val x: Int, @JvmField val y: Int)

    enum class StyleType { BLUR, OVERLAY }

    /** The screen's occlusion style. */
    class OcclusionStyle(@JvmField val type: StyleType, @JvmField val blurRadius: Int, @JvmField val overlayColor: Int)
}
