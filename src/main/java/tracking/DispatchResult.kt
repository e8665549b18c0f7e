/*
 * Gives static access to the per-screen occlusion rule lookup and to one lazily created,
 * process-wide checkpoint manager.
 */
package tracking

import app.session.CheckpointManager

/** The occlusion rule of a screen, and the checkpoint manager that counts the timeline facts. */
object DispatchResult {
    /** The occlusion rule in force for [screenName] (the rule registry gestures read too), or null. */
    @JvmStatic
    fun occlusionFor(screenName: String): Any? = app.session.GestureUtils.occlusionForScreen(screenName)

    /** The checkpoint manager that counts the timeline facts, made and started with the first one. */
    @JvmStatic
    fun thresholds(): CheckpointManager {
        // The shared holder is an atomic reference, and a manager that is already set is returned
        // at once.
        val manager = CheckpointManager.instance
        manager.get()?.let { return it }
        // Only the thread whose compareAndSet succeeds starts its new manager. Racing first
        // callers therefore leave exactly one started manager, and a loser's own instance is
        // dropped.
        if (manager.compareAndSet(null, CheckpointManager())) manager.get().start()
        // The holder is read again after the race, so every caller returns the winner's manager.
        return manager.get()
    }
}
