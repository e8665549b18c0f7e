/*
 * A singleton start result, printed by its own name.
 */
package app.session

/** Start result: the same session is already verifying, initializing or service-starting. */
object AlreadyStarting : SessionBase2() {
    override fun toString(): String = "AlreadyStarting"
}
