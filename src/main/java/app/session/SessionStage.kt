package app.session

/** Whether a verification is for a new session or re-verifies a known one. */
enum class SessionStage {
    NEW,
    REVERIFY,
}
