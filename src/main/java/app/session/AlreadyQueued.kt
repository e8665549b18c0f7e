/*
 * A singleton start result; toString gives its name.
 */
package app.session

/** Start result: the same session already waits behind a stop. */
object AlreadyQueued : SessionBase2() {
    override fun toString(): String = "AlreadyQueued"
}
