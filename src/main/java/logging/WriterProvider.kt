/*
 * Exposes one untyped value, so readers must cast it to whatever the implementer stores.
 */
package logging

/** Holds the log hub whose writer the debug logger writes through. */
interface WriterProvider {
    val view: Any?
}
