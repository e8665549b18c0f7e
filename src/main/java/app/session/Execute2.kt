package app.session

/**
 * Action that executes the stop plan of a local session.
 */
internal data class Execute2(
    val localSessionId: String,
    val stopPlan: VideoCrashRecovery
) : PendingAction() {
    /**
     * The label reads "Execute" rather than the class name, so log lines show that word.
     */
    override fun toString(): String {
        return "Execute(localSessionId=$localSessionId, stopPlan=$stopPlan)"
    }
}
