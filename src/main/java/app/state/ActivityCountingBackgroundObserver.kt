/*
 * Wraps an access-ordered LinkedHashMap that drops its least recently used entry once a put pushes
 * the size past capacity.
 */
package app.state

/**
 * The WebView rect cache shared by the WebView hook and the overlay pipeline: keeps the last
 * [capacity] entries, least recently used first out.
 */
class ActivityCountingBackgroundObserver(@JvmField val capacity: Int) {
    @JvmField
    val entries: MutableMap<Any, Any?> = object : LinkedHashMap<Any, Any?>(capacity, 0.75f, true) {
        // With capacity 2, putting a, then b, then reading a, then putting c evicts b.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any, Any?>?): Boolean = size > capacity
    }
}
