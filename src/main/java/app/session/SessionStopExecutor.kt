/*
 * Declares the suspending call that runs a stop plan for one session.
 */
package app.session

/** Runs a pre-built stop plan for one session. */
interface SessionStopExecutor {
    suspend fun executeStopPlan(localSessionId: String, plan: StopService): SessionEvent
}
