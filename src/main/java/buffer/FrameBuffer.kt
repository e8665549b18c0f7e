package buffer

/**
 * Frame buffer slot of AppComponent; in the marker pipeline it holds the occlusion snapshot of each
 * corner-marker combination (index = mask - 1, masks 1..15).
 */
class FrameBuffer {
    @JvmField
    val snapshots = arrayOfNulls<Any>(15)
}
