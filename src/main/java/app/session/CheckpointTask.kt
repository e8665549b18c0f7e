/*
 * Defers a checkpoint write to whatever runs this Runnable, passing the reason through unchanged.
 */
package app.session

/** Queued checkpoint write of [manager] ([kind] 0), for the threshold [reason]. */
internal class CheckpointTask(
    private val kind: Int,
    private val manager: CheckpointManager,
    private val reason: String,
) : Runnable {
    override fun run() {
        manager.writeCheckpoint(reason)
    }
}
