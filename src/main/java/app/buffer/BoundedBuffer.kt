package app.buffer

/**
 * A fixed-size slot buffer of the overlay pipeline: [items] holds at most [capacity] entries and
 * [count] says how many are in use. [marker] is the byte the pipeline tagged the buffer with.
 */
class BoundedBuffer(@JvmField val capacity: Int, @JvmField val marker: Byte) {
    @JvmField
    val items: Array<Any?> = arrayOfNulls(capacity)

    @JvmField
    var count: Int = 0
}
