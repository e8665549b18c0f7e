// Stand-in for android-maps-utils' HeatmapTileProvider defaults (the default gradient: green to red).
package app.heatmap

import app.gradient.ColorInterpolator

object HeatmapDefaults {
    @JvmField
    val INTERPOLATOR = ColorInterpolator(intArrayOf(0xFF66E100.toInt(), 0xFFFF0000.toInt()), floatArrayOf(0.2f, 1.0f))
}
