package app.capture

/** Scroll offsets of a view at capture time. */
data class ScrollPosition(
    val scrollX: Int,
    val scrollY: Int,
    val viewId: Int,
    val parentScrollableId: Int?
)
