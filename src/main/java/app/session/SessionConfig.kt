package app.session

/** The lifecycle holder AppComponent builds and AnalyticsSession takes. */
internal typealias SessionConfig = SessionClock
