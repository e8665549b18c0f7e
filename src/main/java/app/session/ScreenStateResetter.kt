/*
 * Puts screen-tag state and the fact log back to a fresh state. reset first appends the saved
 * callback lists back into the session state. When entries exist, it clears them and flushes
 * screens with the merged names. It then flushes gesture refs, clears the fact collections under
 * the fact log's lock, and drops the cached JSON.
 */
package app.session

class ScreenStateResetter(
    val factLog: FactStore,
    val encodeState: LogcatClearer,
    val screenTagManager: ScreenTagManager,
    val clearRecordedGestureRefs: LifecycleCheck,
) {
    /**
     * Reset screen-tag state and clear the fact log.
     */
    fun reset() {
        // Restore the stored screen tag lists
        val render = screenTagManager.screenTagRepository as app.tagging.ScreenTagRepository
        render.sessionState.pauseCallbacks.addAll(render.previousPauseCallbacks)
        render.sessionState.stopCallbacks.addAll(render.previousStopCallbacks)
        // Null entries in flushedScreens are filtered out before they reach resumeCallbacks.
        render.sessionState.resumeCallbacks.addAll(render.flushedScreens.filterNotNull())
        // entries is asserted non-null, so a null throws here. Screens are cleared and re-flushed
        // only when it holds something.
        if (render.sessionState.entries!!.isNotEmpty()) {
            render.sessionState.multiFragmentScreens.clear()
            render.sessionState.entries!!.clear()
            // The three restored lists are joined in stop, pause, resume order and passed to
            // flushScreens as one list.
            val allIgnored = mutableListOf<String>()
            allIgnored.addAll(render.sessionState.stopCallbacks)
            allIgnored.addAll(render.sessionState.pauseCallbacks)
            allIgnored.addAll(render.sessionState.resumeCallbacks)
            render.flushScreens(allIgnored)
        }
        // Pending scrolls and rage taps are flushed first, so the clearing below drops them with
        // the rest of the old session's facts.
        clearRecordedGestureRefs()
        // Code that also locks factLog sees either none or all of these clears.
        synchronized(factLog) {
            factLog.firstFramesById.clear()
            factLog.leaseFactsByEpoch.clear()
            factLog.eventLoggedFacts.clear()
            factLog.internalEventFacts.clear()
            factLog.anrFacts.clear()
            factLog.caughtExceptionFacts.clear()
            factLog.gestureFacts.clear()
            factLog.gestureScreenActionFacts.clear()
            factLog.callbackFailureFacts.clear()
            factLog.auxiliaryFacts.clear()
            factLog.gestureLabelFacts.clear()
            factLog.invalidateSortedLeases()
            // Sorted leases are invalidated because their source was just emptied, and the id
            // counter goes back to 1.
            factLog.idCounter.set(1)
        }
        encodeState.json = null
    }
}
