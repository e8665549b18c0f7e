/*
 * Holds the timings and start type of one app launch as mutable fields and turns them into a
 * name-to-value map. Equality, hash code and string form all compare or print the same four
 * fields, so two instances with identical values count as equal.
 */
package app.session

internal class AppLaunchMetrics {
    

    internal var timeToStart: Long = 0

    internal var timeToInitialDisplay: Long = 0

    @JvmField
    internal var timeToInteractive: Long = 0

    internal var startType: String? = null

    /**
     * Map keys match the property names, and startType stays null in the map until it is set.
     */
    internal fun asAttributes(): kotlin.collections.Map<kotlin.String, kotlin.Any?> {
        return mapOf<kotlin.String, Any?>(
                "startType" to startType,
                "timeToStart" to timeToStart,
                "timeToInitialDisplay" to timeToInitialDisplay,
                "timeToInteractive" to timeToInteractive
            )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppLaunchMetrics) return false

        if (timeToStart != other.timeToStart) return false
        if (timeToInitialDisplay != other.timeToInitialDisplay) return false
        if (timeToInteractive != other.timeToInteractive) return false
        if (startType != other.startType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = timeToStart.hashCode()
        result = 31 * result + timeToInitialDisplay.hashCode()
        result = 31 * result + timeToInteractive.hashCode()
        // A null startType adds 0, so instances with equal times and null start types hash alike.
        result = 31 * result + (startType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "AppLaunchMetrics(timeToStart=$timeToStart, timeToInitialDisplay=$timeToInitialDisplay, timeToInteractive=$timeToInteractive, startType=$startType)"
}
