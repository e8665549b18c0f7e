package app.session

/**
 * Decision that blocks a service start, with the given [reason].
 */
data class ServiceStartRejected(val reason: String) : ServiceStartDecision()
