package app.session

/** A session's recorded data before it is written as JSON: event, log and extra JSON texts and the screen visits. */
class SessionModel(
    @JvmField val events: List<String>,
    @JvmField val screens: List<ScreenVisit>,
    @JvmField val logs: List<String>,
    @JvmField val extras: List<String>
)
