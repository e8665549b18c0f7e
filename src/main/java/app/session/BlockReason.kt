/*
 * Subclasses get their tag from toString unless they override getTag.
 */
package app.session

/** Why a session is held back. */
abstract class BlockReason {
    open fun getTag(): String = toString()
}
