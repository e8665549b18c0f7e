package app.session

/** A gesture flagged as part of a rage tap, by its id. */
class LeaseFact(val gestureId: Long) : SessionEvent2()
