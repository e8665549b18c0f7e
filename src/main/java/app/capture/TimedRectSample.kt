/*
 * Pairs rectangles with the scroll offsets and time at which they were sampled.
 */
package app.capture

import android.graphics.RectF

data class TimedRectSample(
    val rects: List<RectF>,
    val scrollX: Int,
    val scrollY: Int,
    val timestampMs: Long
)
