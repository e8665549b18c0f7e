// Stand-in for android-maps-utils' heatmap Gradient (colours and their start points).
package app.gradient

class ColorInterpolator(@JvmField val colors: IntArray, @JvmField val startPoints: FloatArray)
