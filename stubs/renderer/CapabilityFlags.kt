// Stands in for media3's RendererCapabilities.create(format, adaptive, tunneling, hwAccel).
package renderer

object CapabilityFlags {
    @JvmStatic
    fun create(formatSupport: Int, adaptiveSupport: Int, tunnelingSupport: Int, hardwareAcceleration: Int): Int =
        formatSupport or adaptiveSupport or tunnelingSupport or hardwareAcceleration
}
