// Stands in for the enum name lookup of OpenTelemetry's exporter choice.
package names

object EnumNames {
    @JvmStatic
    fun nameOf(mode: Int): String = mode.toString()
}
