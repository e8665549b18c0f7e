// Stand-in for google_maps_flutter's TileOverlaySink (obfuscated names: c transparency, g fadeIn, b zIndex).
package T9

interface F0_2 {
    fun setVisible(visible: Boolean)
    fun c(transparency: Float)
    fun g(fadeIn: Boolean)
    fun b(zIndex: Float)
}
