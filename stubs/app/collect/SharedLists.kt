// Stand-in for Guava's ImmutableList.of() (the shared empty list).
package app.collect

object SharedLists {
    @JvmField
    val EMPTY: List<Any?> = emptyList()
}
