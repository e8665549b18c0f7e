/*
 * Keeps thread-safe atomic counters for rejected events, dropped parameters, storage failures and
 * added events, and reports them as a short summary string or as nested JSON. The companion
 * creates one shared instance the first time it is asked for. Counters change through direct
 * increments or the two record helpers. Each report reads every counter separately, so a report
 * taken while counters are being updated can mix values from different moments.
 */
package app.session

import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class EventStats {
    // Event rejection counters
    val nullEvents: AtomicInteger = AtomicInteger(0)
    val noSession: AtomicInteger = AtomicInteger(0)
    val limitExceeded: AtomicInteger = AtomicInteger(0)
    val nameTooLarge: AtomicInteger = AtomicInteger(0)

    // Parameter validation counters
    val parameterLimitExceeded: AtomicInteger = AtomicInteger(0)
    val keyTooLarge: AtomicInteger = AtomicInteger(0)
    val valueTooLarge: AtomicInteger = AtomicInteger(0)
    /**
     * Counts events rather than parameters, so it is kept apart from the per-parameter drop
     * totals.
     */
    val eventsWithTruncatedParams: AtomicInteger = AtomicInteger(0)

    // Storage failure counters
    val serializationFailures: AtomicInteger = AtomicInteger(0)
    val storageFailures: AtomicInteger = AtomicInteger(0)
    val fileWriteFailures: AtomicInteger = AtomicInteger(0)
    val fileWriteRetries: AtomicInteger = AtomicInteger(0)

    // Successful events
    val eventsSuccessfullyAdded: AtomicInteger = AtomicInteger(0)

    /** Events whose parameter map was over the limit and replaced by the overload note. */
    val overloadCount: AtomicInteger = AtomicInteger(0)

    /**
     * Generate a human-readable summary of the statistics
     */
    fun buildSummary(): String {
        val parts = mutableListOf<String>()

        // Event rejection summary
        val totalEventRejections = nullEvents.get() + noSession.get() +
                limitExceeded.get() + nameTooLarge.get()
        // Example: 2 null events plus 1 with no session gives "3 events rejected".
        if (totalEventRejections > 0) {
            parts.add("$totalEventRejections events rejected")
        }

        // Parameter validation summary
        val totalParameterFailures = parameterLimitExceeded.get() +
                keyTooLarge.get() + valueTooLarge.get()
        // The truncated-event counter is left out of this sum, so one event that loses two keys
        // adds 2 here.
        if (totalParameterFailures > 0) {
            parts.add("$totalParameterFailures parameters dropped")
        }

        // Storage failure summary
        if (serializationFailures.get() > 0) {
            // storageFailures and fileWriteRetries appear only in the JSON report, not in this
            // summary.
            parts.add("${serializationFailures.get()} serialization failures")
        }
        if (fileWriteFailures.get() > 0) {
            parts.add("${fileWriteFailures.get()} file write failures")
        }

        // Returns an empty string when none of the summarized counters is positive; otherwise, for
        // example, "3 events rejected, 1 file write failures".
        return if (parts.isEmpty()) {
            ""
        } else {
            parts.joinToString(", ")
        }
    }

    fun recordParameterDrop(reason: String) {
        // Any reason other than these three strings changes no counter.
        when (reason) {
            "limit" -> parameterLimitExceeded.incrementAndGet()
            "key_too_large" -> keyTooLarge.incrementAndGet()
            "value_too_large" -> valueTooLarge.incrementAndGet()
        }
    }

    fun recordFileWriteFailure() {
        fileWriteFailures.incrementAndGet()
    }

    /**
     * Convert to JSON
     */
    fun toJson(): JSONObject {
        val json = JSONObject()

        // Event acceptance statistics
        val eventStats = JSONObject().apply {
            put("null_event", nullEvents.get())
            put("no_session", noSession.get())
            put("limit_exceeded", limitExceeded.get())
            put("name_too_large", nameTooLarge.get())
            // The total re-reads each counter, so under concurrent increments it can differ from
            // the sum of the four fields above.
            put("total", nullEvents.get() + noSession.get() + limitExceeded.get() + nameTooLarge.get())
        }
        json.put("event_rejections", eventStats)

        // Parameter validation statistics
        val paramStats = JSONObject().apply {
            put("limit_exceeded", parameterLimitExceeded.get())
            put("key_too_large", keyTooLarge.get())
            put("value_too_large", valueTooLarge.get())
            put("total_dropped", parameterLimitExceeded.get() + keyTooLarge.get() + valueTooLarge.get())
            // This is a count of events and is not added into total_dropped.
            put("events_with_truncated_params", eventsWithTruncatedParams.get())
        }
        json.put("parameter_validation", paramStats)

        // Storage statistics
        val storageStats = JSONObject().apply {
            put("serialization_failures", serializationFailures.get())
            put("storage_failures", storageFailures.get())
            put("file_write_failures", fileWriteFailures.get())
            put("file_write_retries", fileWriteRetries.get())
        }
        json.put("storage", storageStats)

        // Overall stats
        json.put("events_successfully_added", eventsSuccessfullyAdded.get())

        return json
    }

    companion object {
        val sharedInstance = AtomicReference<EventStats?>(null)

        /** The shared instance, created on first use. */
        @JvmStatic
        fun instance(): EventStats {
            // The fast path returns an existing instance. Otherwise compareAndSet stores a new one
            // only while the slot is still null, so racing callers may each build an object but
            // all return the one that won.
            sharedInstance.get()?.let { return it }
            sharedInstance.compareAndSet(null, EventStats())
            return sharedInstance.get()!!
        }
    }
}
