/*
 * A type with an integer size that entries can be ordered by.
 */
package sizing

/** An entry ordered by its size (SortComparator kind 10). */
interface SizedEntry {
    val size: Int
}
