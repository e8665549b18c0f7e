// Stand-in for Google datatransport's ClientMetrics: dropped-event counts per log source.
package app.metrics

class MetricsReport(
    @JvmField val window: Any?,
    @JvmField val logSourceMetrics: List<Pair<String, Map<MessageReason, Long>>>,
    @JvmField val globalMetrics: Any?,
    @JvmField val appNamespace: String,
)
