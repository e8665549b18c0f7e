// Stands in for a library collection helper that copies a list into an array.
package converters

object ArrayConverter {
    @JvmStatic
    fun toArray(items: List<*>): Array<Any?> = items.toTypedArray()
}
