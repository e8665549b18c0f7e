/*
 * A process-wide key-value store on a ConcurrentHashMap, which rejects null keys and values;
 * callers reach it through the volatile static instance.
 */
package app.settings

/** The shared preferences singleton the SDK core is built with. */
class Preferences {
    @JvmField
    val values: MutableMap<String, Any?> = java.util.concurrent.ConcurrentHashMap()

    companion object {
        @JvmField
        @Volatile
        var instance: Preferences? = null
    }
}
