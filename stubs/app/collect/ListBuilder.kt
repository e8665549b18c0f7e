// Stand-in for Guava's ImmutableList.Builder (elements in insertion order).
package app.collect

class ListBuilder(expectedSize: Int) : CollectionBuilder() {
    @JvmField
    val elements = ArrayList<Any?>(expectedSize)

    override fun add(element: Any?): CollectionBuilder {
        elements.add(element)
        return this
    }
}
