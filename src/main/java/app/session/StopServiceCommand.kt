package app.session

/** The stop plan VideoCrashRecovery.executePlan runs: StopService under the name its callers use. */
typealias StopServiceCommand = StopService

/** The stop plan the stop coordinator (StopSessionCoroutine) runs: StopService under the name it uses. */
typealias SessionStopPlan = StopService

/** The stop anchor of a local session id (FileFilterFunction's anchor variant), as the stop coordinator names it. */
internal val SessionDurationCalculator = FileFilterFunction.VARIANT_15
