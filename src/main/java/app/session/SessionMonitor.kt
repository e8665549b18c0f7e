package app.session

/** Session monitor held by AppComponent (getSessionMonitor); nothing reads members of it. */
class SessionMonitor
