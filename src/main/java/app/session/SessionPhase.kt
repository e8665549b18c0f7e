/*
 * Orders the two phases of initialization and also names them InitPhase.
 */
package app.session

/** Phase of InitializingState: the context is built first, then the activity part runs. */
enum class SessionPhase {
    CONTEXT,
    ACTIVITY,
}

typealias InitPhase = SessionPhase
