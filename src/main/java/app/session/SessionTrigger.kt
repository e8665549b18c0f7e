package app.session

/** What asked for a session start (Manual, or an internal restart). */
abstract class SessionTrigger
