// Stand-in for Google datatransport's ClientMetrics.Builder (the name the code gives it), building a MetricsReport.
package com.google.firebase.messaging

import app.metrics.MessageReason
import app.metrics.MetricsReport

class BatchInfo(@JvmField val version: Int, @JvmField val sealed: Boolean) {
    @JvmField var window: Any? = null
    @JvmField var logSourceMetrics: MutableList<Pair<String, Map<MessageReason, Long>>> = mutableListOf()
    @JvmField var globalMetrics: Any? = null
    @JvmField var appNamespace: String = ""

    fun build() = MetricsReport(window, logSourceMetrics, globalMetrics, appNamespace)
}
