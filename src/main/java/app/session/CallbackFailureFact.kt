package app.session

/** A fact kept by FactStore for a failed callback. */
class CallbackFailureFact : SessionEvent2()
