/*
 * Holds a map of positions keyed by root, together with its capture time in milliseconds.
 */
package app.capture

data class ScrollSnapshot(
    val positionsByRoot: Map<*, *>,
    val capturedAtMs: Long
)
