package app.session

/**
 * Decision that blocks a service start, with the given [reason].
 */
data class Rejected(val reason: String) : ServiceStartDecision()
