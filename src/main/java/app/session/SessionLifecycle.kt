package app.session

/** RecordingController and AppComponent build and take it as AnalyticsSession (built from the SessionClock holder). */
internal typealias SessionLifecycle = AnalyticsSession
