// Stands in for OpenTelemetry's exporter metrics settings (a level with a severity).
package export

open class ExporterSettings(@JvmField val level: Level) {
    enum class Level(@JvmField val severity: Int) { DISABLED(4), BASIC(1), DETAILED(2) }
}
