/*
 * Results are either the singleton success or a failure that carries its exception.
 */
package sdk

/** Outcome of scheduling a session upload. */
sealed class ScheduleResult

object Scheduled : ScheduleResult()

class ScheduleFailed(@JvmField val error: Exception) : ScheduleResult()
