/*
 * Runs the checkpoint write from a java.util.Timer and sends any Exception to reportError, since
 * an exception escaping a TimerTask would end the Timer's thread.
 */
package app.session

import app.lifecycle.ServiceHandler
import java.util.TimerTask

/** The once-a-second screen-action task of a recording: saves the timeline so far. */
class ServiceTimerTask(private val serviceHandler: ServiceHandler) : TimerTask() {
    override fun run() {
        try {
            serviceHandler.saveCheckpoint()
        } catch (e: Exception) {
            serviceHandler.reportError(e)
        }
    }
}
