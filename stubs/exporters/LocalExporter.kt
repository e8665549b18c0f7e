// Stands in for OpenTelemetry's legacy exporter metrics.
package exporters

import java.util.logging.Logger

class LocalExporter(@JvmField val supplier: java.util.function.Supplier<*>?, @JvmField val level: Any?) {
    companion object {
        @JvmField
        val logger: Logger = Logger.getLogger(LocalExporter::class.java.name)
    }
}
