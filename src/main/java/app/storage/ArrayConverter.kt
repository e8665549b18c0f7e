/*
 * A static accessor that always returns the single ScreenStore object.
 */
package app.storage

/** Holds the shared session screen store. */
object ArrayConverter {
    @JvmStatic
    val sessionStore: ScreenStore get() = ScreenStore
}
