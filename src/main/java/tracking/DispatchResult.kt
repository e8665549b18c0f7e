package tracking

import app.session.CheckpointManager

/** Occlusions set per screen name, and the checkpoint manager that counts the timeline facts. */
object DispatchResult {
    @JvmField val occlusions = HashMap<String, Any>()

    /** The occlusion set for [screenName], or null. */
    @JvmStatic
    fun occlusionFor(screenName: String): Any? = synchronized(occlusions) { occlusions[screenName] }

    /** The checkpoint manager that counts the timeline facts, made and started with the first one. */
    @JvmStatic
    fun thresholds(): CheckpointManager {
        val manager = CheckpointManager.instance
        manager.get()?.let { return it }
        if (manager.compareAndSet(null, CheckpointManager())) manager.get().start()
        return manager.get()
    }
}
