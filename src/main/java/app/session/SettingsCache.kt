/*
 * Holds the handler for start-settings commands, together with a gate for automatic starts and its
 * own background scope. For START, processCommand begins a new verification with the device
 * provider's config. It does so only when the lifecycle is stopped or idle, is not rate limited
 * and has an app key configured.
 */
package app.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The start settings kept from the last configured start, and the commands that act on them: a
 * START (sent when an activity becomes available) restarts a stopped session with the stored
 * configuration.
 */
internal class SettingsCache(private val component: AppComponent) {

    /** Whether automatic starts are allowed. */
    class RateGate {
        @Volatile
        var enabled: Boolean = true
    }

    val rateState = RateGate()

    /**
     * SupervisorJob keeps one failed child from cancelling the other jobs started in this scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    suspend fun processCommand(command: SessionCommand) {
        val recorder = component.getEventRecorder()
        when (command) {
            SessionCommand.START -> {
                val state = component.getLifecycleManager().stateStore.value
                if ((state is StoppedState || state is IdleState) && !component.getLifecycleManager().rateState.isRateLimited && recorder.isAppKeyConfigured()) {
                    val config = component.getDeviceInfoProvider().getConfig()
                    recorder.startVerification(Manual(config, null, AppContextHolder.context as? android.app.Activity), false)
                }
            }
        }
    }
}
