// Stand-in for an optional support-library class whose loading the view classification probes.
package app.support

object OptionalViews {
    @JvmField
    val marker: Any? = null
}
