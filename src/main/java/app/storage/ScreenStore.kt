/*
 * One insertion-ordered map shared by every caller, with no locking of its own.
 */
package app.storage

/** Shared map of path tags to hashed screen names. */
object ScreenStore {
    @JvmField
    val shared: LinkedHashMap<String, String> = LinkedHashMap()
}
