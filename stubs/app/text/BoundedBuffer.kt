// Stand-in for a fixed-capacity buffer of an outside library: keeps the last [capacity] items.
package app.text

class BoundedBuffer(@JvmField val capacity: Int) {
    @JvmField
    val items = ArrayDeque<Any?>(capacity)

    fun add(item: Any?) {
        if (items.size == capacity) items.removeFirst()
        items.addLast(item)
    }
}
