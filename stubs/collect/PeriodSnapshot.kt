// Stands in for Guava's ImmutableList copy of the media-period queue.
package collect

class PeriodSnapshot(@JvmField val items: List<Any?>) {
    companion object {
        @JvmStatic
        fun from(items: List<Any?>): PeriodSnapshot = PeriodSnapshot(ArrayList(items))
    }
}
