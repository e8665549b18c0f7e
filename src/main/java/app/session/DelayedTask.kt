/*
 * Runs one of two deferred jobs chosen by taskType, and reads the untyped value and the Boolean
 * differently for each job. For 0 they are an Activity and a manual flag. Under the event
 * recorder's lock it checks rate limiting, lifecycle state, any queued session and a stored killed
 * app key before launching startRecordingCoroutine, then applies the opt-out preference, probes
 * the map state source and logs when a session is running. For any other value they are a
 * CallbackHolder and a target enabled state, which is pushed to the player behind the holder's
 * PlayerComponentListener.
 */
package app.session

import android.app.Activity
import android.content.SharedPreferences
import app.callbacks.CallbackHolder
import kotlinx.coroutines.launch
import app.core.ActivityTracker
import androidx.media3.common.util.Util
import app.player.ListenerEventAction
import app.player.PlayerComponentListener
import app.screenshot.MapStateSource
import com.uxcam.datamodel.UXConfig
import com.uxcam.screenaction.log.Verbose

class DelayedTask(
    private val useRelativeTimestamp: Any?,
    private val pendingActions: Boolean,
    private val taskType: Int
) : Runnable {


    override fun run() {
        when (taskType) {
            0 -> {
                // With a null Activity the whole branch does nothing, including the opt-out step
                // and the map state probe.
                val activity = useRelativeTimestamp as Activity?
                val justInterrupted = pendingActions
                if (activity != null) {
                    val starter =
                        AppComponent.getInstance().getEventRecorder()
                    val einstance = AppComponent.getInstance().getLifecycleManager()
                    // The rate limit only blocks automatic starts, because a manual call
                    // (justInterrupted true) skips this check. When the limit applies, only a
                    // debug message is logged and the locked block is skipped entirely.
                    if (!justInterrupted && einstance.rateState.isRateLimited) {
                        Verbose.debugD(DebugMessage(27), Verbose.LogTag.DEFAULT)
                    } else {
                        // Locking on the shared recorder keeps the state checks, the config
                        // rewrite and the launch decision of one run from interleaving with
                        // another run that locks the same recorder.
                        synchronized(starter) {
                            if (Verbose.verboseEnabled) {
                                try {
                                    Verbose.logInternal(
                                        "validateAndStartVerification called with manual=" + justInterrupted,
                                        Verbose.LogLevel.INFO,
                                        Verbose.LogTag.SESSION
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            val current = starter.lifecycleManager.stateStore.value
                            // Only a FailedState whose reason is PRECONDITION_FAILED blocks a
                            // start; any other state, including other failure reasons, leaves
                            // canStart true.
                            val canStart =
                                if (current is FailedState && current.reason == FailureReason.PRECONDITION_FAILED) false else true
                            // This is read before the rewrite below, so the coroutine still gets
                            // the original status. For example, DISABLED_BUT_NOT_STARTED is passed
                            // to it even though the config now holds DISABLED.
                            val multiSessionRecordStatus =
                                starter.uxConfigRepository.config.multiSessionRecordStatus
                            if (multiSessionRecordStatus == UXConfig.MultiSessionRecordStatus.DISABLED_BUT_NOT_STARTED) {
                                starter.uxConfigRepository.config.multiSessionRecordStatus =
                                    UXConfig.MultiSessionRecordStatus.DISABLED
                            }
                            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                                try {
                                    val isVerifying = starter.lifecycleManager.stateStore.value is Verifying
                                    Verbose.logInternal(
                                        "UXCamStarterImplV2 validateAndStartVerification lifecycleManager.isVerifying():  $isVerifying",
                                        Verbose.LogLevel.DEBUG,
                                        Verbose.LogTag.VERIFY
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            // A start is attempted only when no verification is in progress, the
                            // precondition check passed, and no session id is queued.
                            if (starter.lifecycleManager.stateStore.value !is Verifying && canStart && starter.lifecycleManager.queuedSessionId == null) {
                                val sharedPreferences: SharedPreferences? =
                                    starter.application?.getSharedPreferences("UXCamPreferences", 0)
                                // A missing preferences file or key becomes "", so with a
                                // non-empty app key the comparison fails and recording proceeds.
                                val string = sharedPreferences?.getString("killed_app_key", null) ?: ""
                                val appKey: String? = starter.uxConfigRepository.config.getAppKey()
                                // The match ignores case: a stored "abc" blocks the app key "ABC".
                                // An empty or null app key never counts as killed.
                                if (!appKey.isNullOrEmpty() && appKey.equals(string, ignoreCase = true)) {
                                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                                        try {
                                            Verbose.logInternal(
                                                "App key is killed",
                                                Verbose.LogLevel.DEBUG,
                                                Verbose.LogTag.DEFAULT
                                            )
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                } else {
                                    // The launch returns at once, so recording starts after run()
                                    // has moved on. If the status read above was null, the !!
                                    // throws inside the coroutine, not here.
                                    starter.coroutineScope.launch {
                                        starter.startRecordingCoroutine(
                                            multiSessionRecordStatus!!,
                                            justInterrupted
                                        )
                                    }
                                }
                            }
                            // This runs on every pass that reaches the lock, whether or not a
                            // recording was launched.
                            starter.applyOptOutPreference()
                        }
                    }
                    try {
                        // The cast result is discarded. Its only effect is that a failure to get
                        // or cast the source is logged as the event "[ EXCEPTION ]" with the site
                        // and the message.
                        ActivityTracker.getInstance().getMapStateSource() as MapStateSource
                    } catch (e: Exception) {
                        val map = HashMap<String, String?>()
                        val eventName = "[ #event# ]".replace("#event#", "EXCEPTION")
                        map["site_of_error"] = "UXCamActivityData::onStartTask()"
                        map["reason"] = e.message
                        SessionEvent2.logEvent(eventName, map)
                    }
                    // The state is read right after the asynchronous launch, so a session started
                    // by this run may not count as running yet; either way this block only logs.
                    if (starter.lifecycleManager.stateStore.value is RunningSessionState) {
                        try {
                            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                                try {
                                    Verbose.logInternal(
                                        "Session active, coordinator will handle screen tagging",
                                        Verbose.LogLevel.DEBUG,
                                        Verbose.LogTag.DEFAULT
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                                try {
                                    Verbose.logInternal(
                                        "Failed to continue UXCam service: " + e.message,
                                        Verbose.LogLevel.WARNING,
                                        Verbose.LogTag.DEFAULT
                                    )
                                } catch (e2: Exception) {
                                    e2.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }

            else -> {
                // Any taskType other than 0 lands here, and the casts throw if the untyped value
                // is not a CallbackHolder wrapping a PlayerComponentListener.
                val holder = useRelativeTimestamp as CallbackHolder
                val isPending = pendingActions
                val listener = holder.callback as PlayerComponentListener
                val sdkVersion = Util.SDK_INT
                val player = listener.player
                // Listeners are notified only on an actual change, so repeated runs with the same
                // flag send no event.
                if (player.enabledState != isPending) {
                    player.enabledState = isPending
                    player.listeners.sendEvent(23, ListenerEventAction(2, isPending))
                }
            }
        }
    }
}
