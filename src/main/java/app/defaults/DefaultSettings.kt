/*
 * A singleton object; instance returns that same object for Java callers.
 */
package app.defaults

/** Default screen tag settings, used by the fragment tracker built from a bare context. */
object DefaultSettings {
    @JvmStatic
    val instance: DefaultSettings get() = this
}
