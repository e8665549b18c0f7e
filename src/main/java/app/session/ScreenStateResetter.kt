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
        val render = screenTagManager.c
        // Stored lists are appended, not replaced, so entries already present stay and duplicates
        // are possible.
        render.b.e.addAll(render.d)
        render.b.d.addAll(render.c)
        render.b.f.addAll(render.e)
        // Throws if j is null; the rebuild below runs only when j has entries.
        if (render.b.j!!.isNotEmpty()) {
            render.b.g.clear()
            render.b.j.clear()
            // The combined list is gathered after the restore above, so it includes the entries
            // just added.
            val allIgnored = mutableListOf<String>()
            allIgnored.addAll(render.b.d)
            allIgnored.addAll(render.b.e)
            allIgnored.addAll(render.b.f)
            render.c(allIgnored)
        }
        // Clearing under the factLog lock keeps other holders of that lock from seeing a
        // half-cleared log.
        synchronized(factLog) {
            factLog.a.clear()
            factLog.b.clear()
            factLog.d.clear()
            factLog.e.clear()
            factLog.f.clear()
            factLog.g.clear()
            factLog.h.clear()
            factLog.i.clear()
            factLog.j.clear()
            factLog.k.clear()
            factLog.l = null
            // The counter restarts at 1, not 0.
            factLog.c.set(1)
        }
        clearRecordedGestureRefs()
        encodeState.a = null
    }
}
