/*
 * Exposes only an integer position, the one value entries are compared by.
 */
package layout

/** An entry ordered by its position (SortComparator kind 9). */
interface LayoutEntry {
    val position: Int
}
