// Stand-in for an outside library's text helper whose static level field media3's header parsing reads.
package app.text

object TextUtil {
    @JvmField
    var level: Int = 0
}
