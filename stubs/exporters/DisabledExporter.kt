// Stands in for OpenTelemetry's no-op exporter metrics.
package exporters

class DisabledExporter private constructor() {
    companion object {
        @JvmField
        val instance = DisabledExporter()
    }
}
