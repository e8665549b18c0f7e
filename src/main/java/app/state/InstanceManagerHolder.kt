/*
 * A plain holder of two nullable references.
 */
package app.state

/**
 * Holds the state a capture's occlusion reads: the occlusion decision repository and the
 * screenshot state holder, or (built from an overlay state) that overlay state alone.
 */
class InstanceManagerHolder(
    @JvmField val occlusionDecisionRepository: Any?,
    @JvmField val screenshotStateHolder: Any?
) {
    /**
     * The overlay state goes in the screenshotStateHolder slot, and the repository slot stays
     * null.
     */
    constructor(overlayState: Any) : this(null, overlayState)
}
