// Stand-in for the setters of android-maps-utils' HeatmapTileProvider.Builder.
package app.layers

import app.gradient.ColorInterpolator

interface HeatmapConfigurator {
    fun setInterpolator(interpolator: ColorInterpolator?)
    fun setInputPoints(inputPoints: ArrayList<*>)
    fun setOpacity(opacity: Double)
    fun setBlurRadius(radius: Int)
    fun setThreshold(threshold: Double)
}
