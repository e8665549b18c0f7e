/*
 * Holds a fixed array of 15 slots; the class itself checks neither count nor the slot bounds.
 */
package history

import frames.Frame

/** The recent frames of the frame buffer; [count] of the [slots] are filled. Guarded by its own lock. */
class FrameHistory {
    @JvmField val slots = arrayOfNulls<Frame>(15)
    @JvmField var count = 0
}
