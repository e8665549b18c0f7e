package app.exception

/**
 * Adds [exception] to the suppressed list of [cause] when the runtime offers
 * [Throwable.addSuppressed].
 */
open class SuppressedAdder {
    constructor()

    constructor(variant: Int)

    open fun addSuppressedReflectively(cause: Throwable, exception: Throwable) {
        // Does nothing when the lookup found no method.
        SuppressedMethodLookup.addSuppressedMethod?.invoke(cause, exception)
    }
}
