package app.session

/** The stop plan VideoCrashRecovery.executePlan runs: StopService under the name its callers use. */
typealias StopServiceCommand = StopService
