package app.session

/**
 * Decision that permits a service start, bound to [lease].
 */
data class ServiceStartReady(val lease: StartLease) : ServiceStartDecision()
