package app.session

/** Answer of AnalyticsSession.requestServiceStart: ServiceStartReady or ServiceStartRejected. */
sealed class ServiceStartDecision : BaseState()
