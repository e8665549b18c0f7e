/*
 * Provides a fixed-capacity slot array with a use count, a tag byte and a frame history. Only
 * reset holds the instance lock.
 */
package app.buffer

import history.FrameHistory

/**
 * A fixed-size slot buffer of the overlay pipeline: [items] holds at most [capacity] entries and
 * [count] says how many are in use. [marker] is the byte the pipeline tagged the buffer with.
 * It is the component's frame buffer (buffer.FrameBuffer): the marker pipeline's occlusion snapshot
 * of each corner-marker combination (index = mask - 1), and the recent frames in [history].
 */
class BoundedBuffer(@JvmField val capacity: Int, @JvmField val marker: Byte) {
    @JvmField
    val items: Array<Any?> = arrayOfNulls(capacity)

    @JvmField
    var count: Int = 0

    @JvmField
    val history = FrameHistory()

    /** Drops the occlusion snapshots of the previous screen. */
    @Synchronized
    fun reset() {
        // Clears the slots and the count, but leaves history untouched.
        items.fill(null)
        count = 0
    }
}
