/*
 * Converts amounts between Kotlin duration units through java.util.concurrent.TimeUnit. The Long
 * path truncates and saturates at Long bounds, and the Double path keeps fractions.
 */
package timeunits

import kotlin.time.DurationUnit as TimeUnitHolder
import kotlin.time.toTimeUnit

object TimeUnitConverter {
    fun convertDouble(value: Double, sourceUnit: TimeUnitHolder, targetUnit: TimeUnitHolder): Double {
        // This is how many target units fit in one source unit. It is 0 when the target is
        // coarser, e.g. milliseconds to seconds, so the else branch divides by 1000.
        val targetUnitMultiplier = targetUnit.toTimeUnit().convert(1, sourceUnit.toTimeUnit())

        if (targetUnitMultiplier > 0) {
            return value * targetUnitMultiplier
        } else {
            val sourceUnitMultiplier = sourceUnit.toTimeUnit().convert(1, targetUnit.toTimeUnit())
            return value / sourceUnitMultiplier
        }
    }

    fun convertLong(value: Long, sourceUnit: TimeUnitHolder, targetUnit: TimeUnitHolder): Long {
        return targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
    }
}
