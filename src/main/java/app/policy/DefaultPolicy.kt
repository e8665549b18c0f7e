/*
 * A singleton whose instance getter returns the object itself to Java callers.
 */
package app.policy

/** Default fragment manager policy of a fragment tracker built from a repository factory. */
object DefaultPolicy {
    @JvmStatic
    val instance: DefaultPolicy get() = this
}
