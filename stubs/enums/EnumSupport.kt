// Stands in for the synthetic enum-switch map of OpenTelemetry's exporter choice.
package enums

object EnumSupport {
    @JvmStatic
    fun ordinalOf(mode: Int): Int = mode
}
