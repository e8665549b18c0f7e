/*
 * Collects an event's name and fields in one object, then emits them to two sinks: the timeline
 * controller's log when an app context is set, and the Verbose internal log when verbose is on. A
 * logger with a target forwards instead, copying its name and fields into the target before the
 * target sends. The companion offers a lazily made shared instance and direct logEvent and
 * logErrorEvent calls that skip the field map. The aliases all reach put, beginEvent or send.
 */
package app.core

import com.uxcam.screenaction.log.Verbose

/**
 * One SDK event report: a name built from the "[ #event# ]" template, string fields such as
 * site_of_error and reason, sent at a level (1 success, 2 failure) to the SDK log.
 */
open class SdkEventLogger(@JvmField val kind: Int) {

    /** Another logger this one stands for; reports go to it when set. */
    @JvmField
    var target: SdkEventLogger? = null

    /** The event name; starts as the template with its "#event#" placeholder. */
    @JvmField
    var payload: Any? = TEMPLATE

    /**
     * Insertion-ordered, so fields print in the order they were put; a repeated key keeps its
     * first position but takes the new value.
     */
    @JvmField
    val fields: MutableMap<String, String?> = LinkedHashMap()

    constructor(target: SdkEventLogger) : this(target.kind) {
        this.target = target
    }

    /** The secure-storage key cipher role: the context its key store is opened with. */
    @JvmField
    var keyContext: android.content.Context? = null

    constructor(context: android.content.Context) : this(0) {
        keyContext = context
    }

    fun getEventName(): Any? = payload

    fun setEventName(name: String) {
        payload = name
    }

    fun put(key: String, value: String?) {
        fields[key] = value
    }

    fun addField(key: String, value: String?) = put(key, value)

    fun putField(key: String, value: String?) = put(key, value)

    fun addAttribute(key: String, value: String?) = put(key, value)

    fun setSiteOfError(site: String) = put(SITE_OF_ERROR, site)

    /** Starts a fresh exception event raised at [site]. */
    fun beginEvent(site: String) {
        // Clearing first keeps the fields of an earlier event out of this one; the name becomes "[
        // EXCEPTION ]".
        fields.clear()
        payload = TEMPLATE.replace("#event#", "EXCEPTION")
        setSiteOfError(site)
    }

    fun startEvent(site: String) = beginEvent(site)

    /** Sends the event at [level] (1 success, 2 failure). */
    fun send(level: Int) {
        val forward = target
        if (forward != null) {
            // The target's own name and fields are overwritten; if it has a target too, the event
            // is forwarded again.
            forward.payload = payload
            forward.fields.clear()
            forward.fields.putAll(fields)
            forward.send(level)
            return
        }
        // A null payload prints as "null".
        emit(payload.toString(), fields, level)
    }

    fun report(level: Int) = send(level)

    fun endEvent(level: Int) = send(level)

    /**
     * setLevel emits the event immediately, just like send.
     */
    fun setLevel(level: Int) = send(level)

    /** Reports a telemetry event object under its class name. */
    fun track(event: Any) = logEvent(event.javaClass.simpleName, mapOf("event" to event.toString()))

    companion object {
        const val TEMPLATE = "[ #event# ]"
        const val SITE_OF_ERROR = "site_of_error"

        @Volatile
        private var shared: SdkEventLogger? = null

        @JvmStatic
        fun getInstance(): SdkEventLogger {
            // Double-checked locking: the volatile read skips the lock once the instance is set,
            // and the second check inside the lock stops two threads from making two instances.
            return shared ?: synchronized(SdkEventLogger::class.java) {
                shared ?: SdkEventLogger(16).also { shared = it }
            }
        }

        /** Reports a named event with its parameters as a success-level event. */
        @JvmStatic
        fun logEvent(name: String, params: Map<String, Any?>?) {
            emit(name, params, 1)
        }

        /** Reports a named event with its parameters as a failure-level event. */
        @JvmStatic
        fun logErrorEvent(name: String, params: Map<String, Any?>?) {
            emit(name, params, 2)
        }

        private fun emit(name: String, params: Map<String, Any?>?, level: Int) {
            // Only level 2 maps to ERROR; level 1 and any other value go out as INFO.
            val logLevel = if (level == 2) Verbose.LogLevel.ERROR else Verbose.LogLevel.INFO
            // The SDK's debug logger writes the event to the session's debug log (while it is on).
            if (app.session.AppContextHolder.appContext() != null) {
                app.session.AppComponent.getInstance().getTimelineController().writeLog(logLevel, name, params.orEmpty())
            }
            if (!Verbose.verboseEnabled) return
            // Example: name "[ EXCEPTION ]" with site_of_error=Upload gives "[ EXCEPTION ]
            // {site_of_error=Upload}"; empty or null params give the bare name.
            val text = if (params.isNullOrEmpty()) name else "$name $params"
            try {
                Verbose.logInternal(text, logLevel, Verbose.LogTag.DEFAULT)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
