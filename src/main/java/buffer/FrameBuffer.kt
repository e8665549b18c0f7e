package buffer

import history.FrameHistory

/**
 * Frame buffer slot of AppComponent; in the marker pipeline it holds the occlusion snapshot of each
 * corner-marker combination (index = mask - 1, masks 1..15), and the recent frames in [history].
 */
class FrameBuffer {
    @JvmField
    val snapshots = arrayOfNulls<Any>(15)

    @JvmField
    val history = FrameHistory()

    /** Drops the occlusion snapshots of the previous screen. */
    @Synchronized
    fun reset() {
        snapshots.fill(null)
    }
}
