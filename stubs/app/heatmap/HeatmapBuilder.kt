// Stand-in for android-maps-utils' HeatmapTileProvider.Builder (its settings).
package app.heatmap

import app.gradient.ColorInterpolator

class HeatmapBuilder {
    @JvmField var points: ArrayList<*>? = null
    @JvmField var radius: Int = 20
    /**
     * Starts null here, while the library's builder starts with its default gradient.
     */
    @JvmField var interpolator: ColorInterpolator? = null
    @JvmField var opacity: Double = 0.7
    @JvmField var threshold: Double = 0.0
}
