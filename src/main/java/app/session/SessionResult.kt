package app.session

/** The result of one verification: [Success2] or [Failure5], both the first commit's SessionBase. */
sealed class SessionResult : SessionBase()
