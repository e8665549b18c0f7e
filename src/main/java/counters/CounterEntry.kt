package counters

/** An entry ordered by its count (SortComparator kind 5). */
interface CounterEntry {
    val count: Int
}
