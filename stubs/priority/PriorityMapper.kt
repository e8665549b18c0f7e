// Stands in for Google datatransport's PriorityMapping (stored int <-> Priority).
package priority

object PriorityMapper {
    @JvmStatic
    fun fromInt(value: Int): EventPriority =
        EventPriority.values().getOrNull(value) ?: throw IllegalArgumentException("Unknown Priority for value $value")

    @JvmStatic
    fun toInt(priority: EventPriority?): Int =
        priority?.ordinal ?: throw IllegalArgumentException("Unknown Priority for $priority")
}
