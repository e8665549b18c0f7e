// Stand-in for an optional widget-library class whose loading the view classification probes.
package app.support

object OptionalWidgets {
    @JvmField
    val marker: Any? = null
}
