// Stand-in for Guava's CompactHashMap (insertion-ordered map) as a multimap builder's entry map.
package app.collect

class EntryMap private constructor() : LinkedHashMap<Any?, Any?>() {
    companion object {
        @JvmStatic
        fun create(): EntryMap = EntryMap()
    }
}
