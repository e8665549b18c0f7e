/*
 * Pairs a view root's data with the overlay kind assigned to it.
 */
package app.capture2

import model.ViewRootData

data class ClassifiedViewRoot(
    val viewRootData: ViewRootData,
    val kind: OverlayKind
)
