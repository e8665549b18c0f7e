// Stands in for a library collection helper that copies a list into an array.
package converters

object ArrayConverter {
    @JvmStatic
    fun toArray(items: List<*>): Array<Any?> = items.toTypedArray()

    @JvmStatic
    fun toList(items: Array<*>): List<Any?> = items.toList()

    @JvmStatic
    fun toSet(items: List<*>): Set<Any?> = items.toSet()
}
