/*
 * A single-method interface, so a Kotlin lambda can stand in for it.
 */
package app.core.factory

/** A deferred value that a ProviderFactory of kind 0 builds on first use. */
fun interface ValueFactory {
    fun create(): Any?
}
