package app.session

/** The result of one verification: [Success2] or [Failure5]. */
sealed class SessionResult
