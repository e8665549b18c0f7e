// Stands in for OpenTelemetry's semconv exporter metrics.
package exporters

class RemoteExporter(
    @JvmField val supplier: java.util.function.Supplier<*>?,
    @JvmField val severity: Int,
    @JvmField val settings: Any?,
    @JvmField val attributes: attributes.AttributeSet
)
