// Stands in for Google datatransport's TransportScheduleCallback.
package core

fun interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
