// Stand-in for Guava's ImmutableCollection.Builder (adds elements).
package app.collect

abstract class CollectionBuilder {
    abstract fun add(element: Any?): CollectionBuilder
}
