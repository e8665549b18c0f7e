package app.session

/**
 * Decision that permits a service start, bound to [lease].
 */
data class Granted(val lease: StartLease) : ServiceStartDecision()
