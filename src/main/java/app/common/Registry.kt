/*
 * Holds a volatile process-wide instance slot and a concurrent entry map. Despite the Any? type,
 * ConcurrentHashMap rejects null values.
 */
package app.common

/** The shared registry singleton the SDK core is built with. */
class Registry {
    @JvmField
    val entries: MutableMap<String, Any?> = java.util.concurrent.ConcurrentHashMap()

    companion object {
        @JvmField
        @Volatile
        var instance: Registry? = null
    }
}
