/*
 * Starts recording for a session whose recording anchor matches its context. It hands the context
 * to the stop handler's service handler, records the session in the cache and initialises the
 * handler. As the settings ask, it then sets up per-second screen-action timing, gesture tracking,
 * ANR metrics, a file writer and a periodic checkpoint loop, and finally flushes the cache.
 * Failures in the epoch-anchor and data-sender updates are only logged, while any other failure
 * during setup aborts before the flush.
 */
package app.session

import android.content.Context
import android.os.Debug
import com.uxcam.screenaction.log.Verbose
import app.session.ErrorLogMessage as ErrorLog
import app.session.ErrorCodeMessage as ErrorCode
import app.lifecycle.VideoStartCallback as ServiceOperation
import java.io.File
import storage.SessionFileWriter
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun startSessionTask(
    controller: SessionInitializer,
    sessionContext: SessionContext2,
    owner: Context,
    anchor: RecordingAnchor,
) {
    // The provider result is cast to SessionStopHandler outside any try block, so a different type
    // throws to the caller.
    val serviceHandler = (ServiceFactory.sessionStopHandlerProvider() as SessionStopHandler).serviceHandler

    // A mismatch only logs; no handler, cache or timer state is touched.
    if (anchor.localSessionId != sessionContext.localSessionId) {
        Verbose.debugE("[RECORDING_SESSION_START] Anchor sessionId mismatch: anchor=${anchor.localSessionId}, context=${sessionContext.localSessionId}", Verbose.LogTag.DEFAULT)
    } else {
        Verbose.debugD("[RECORDING_SESSION_START] local=${sessionContext.localSessionId} anchorNs=${anchor.realtimeMs} anchorRealtimeMs=${anchor.realtimeMs}", Verbose.LogTag.DEFAULT)
        Verbose.debugD({ "[RECORDING_SESSION_START] sessionContext=$sessionContext anchor=$anchor" }, Verbose.LogTag.SCREEN_RECORDING)

        serviceHandler.sessionContext = sessionContext
        // Local sessions get an app-ready file, while other sessions store the local-to-backend id
        // mapping instead.
        if (sessionContext.isLocal) {
            CacheManager.getInstance().writeAppReadyFile(sessionContext.localSessionId, sessionContext.sessionFolder)
            Verbose.debugD(SessionStateLog(sessionContext, 0), Verbose.LogTag.SCREEN_RECORDING)
        } else {
            // The upload flow reads the backend session id back from the session's manifest.
            CacheManager.getInstance().cache.saveSession(sessionContext.localSessionId, sessionContext.backendSessionId, sessionContext.sessionFolder)
            Verbose.debugD(SessionStateLog(sessionContext, 1), Verbose.LogTag.SCREEN_RECORDING)
        }

        try {
            serviceHandler.initSession()

            val sessionRealtimeMs = anchor.realtimeMs
            val sessionEpochAnchor = anchor.realtimeMs
            // A failure here is reported and logged but does not stop the session start.
            try {
                ServiceLocator.getInstance().updateSessionEpochAnchor(sessionEpochAnchor)
            } catch (e: Exception) {
                val values = hashMapOf<String, String?>()
                values["site_of_error"] = "ServiceHandler::doStartUxcamServiceInternal()::sessionEpochAnchor"
                values["reason"] = e.message
                HashUtils.reportError("[ #event# ]".replace("#event#", "EXCEPTION"), values)
                Verbose.debugE(ErrorLog(2, e), Verbose.LogTag.SCREEN_RECORDING)
            }

            try {
                // The epoch falls back to 0 when there is no analytics session or no epoch.
                val epoch = AnalyticsSession.instance?.epoch?.get() ?: 0L
                ServiceLocator.getInstance().getDataSender().onSessionChanged(epoch, sessionRealtimeMs, sessionContext.localSessionId)
            } catch (e: Exception) {
                Verbose.debugE(ErrorLog(3, e), Verbose.LogTag.SCREEN_RECORDING)
            }

            serviceHandler.finishInit()

            val appContext = AppContextHolder.getContext()
            serviceHandler.appContext = appContext

            val settings = ServiceLocator.getInstance().uploadConfig
            // A negative write frequency creates the data file up front, as a zip when encryption
            // is on.
            if (settings.dataWriteFrequency < 0) {
                FileCreator.create(if (settings.encrypt) "data.zip" else "data.txt")
            }

            // A null folder path resolves as an empty string, and mkdirs also creates any missing
            // parent folders.
            val folderPath = serviceHandler.sessionFolderPath() ?: ""
            val sessionFolder = File(Endpoints.resolvePath(folderPath))
            if (!sessionFolder.exists()) {
                sessionFolder.mkdirs()
            }

            if (settings.trackScreenAction) {
                serviceHandler.timer = Timer()
                val timerTask: TimerTask = ServiceTimerTask(serviceHandler)
                // The first tick runs immediately, then every 1000 ms.
                serviceHandler.timer.schedule(timerTask, 0L, 1000L)
            }

            val settingsObj = ServiceLocator.getInstance().screenActionSettings
            // The started flag is set even when screen actions are disabled.
            settingsObj.started = true
            if (settingsObj.enabled) {
                val provider = RecordingHelper.getGestureTracker()
                provider.withController(ServiceOperation(serviceHandler))
            }

            val appInfo = AppContextHolder.loadInfo(serviceHandler.appContext)
            if (appInfo != null) {
                settingsObj.config = appInfo
            }
            val debuggerAttached = Debug.isDebuggerConnected() || Debug.waitingForDebugger()

            val sessionConfig = ServiceLocator.getInstance().sessionConfig

            // Metrics are applied only when no debugger is attached or waiting, both ANR values
            // are positive, and no metrics are set yet.
            if (!debuggerAttached && sessionConfig.anrIntervalMs > 0 && sessionConfig.anrTimeoutMs > 0 && serviceHandler.metrics == null) {
                serviceHandler.applyMetrics(sessionConfig)
            }
            if (settings.bundleFiles) {
                serviceHandler.dataWriter = SessionFileWriter(File(Endpoints.resolvePath(folderPath)))
            }

            val lazyStorage = ServiceLocator.getInstance().lazyStorage.value
            // A positive index starts the checkpoint loop, and any earlier job is cancelled first,
            // so one loop runs per storage. For index 5, a checkpoint is saved every 5000 ms.
            if (lazyStorage.index > 0) {
                lazyStorage.buffer?.cancel()
                lazyStorage.buffer = CoroutineScope(Dispatchers.IO).launch { lazyStorage.retryUpload(serviceHandler) }
            }
        } catch (e: Exception) {
            Verbose.e(ErrorCode(12), Verbose.LogTag.DEFAULT)
            return
        }

        try {
            CacheManager.getInstance().triggerFlush()
        } catch (e: Exception) {
            // Intentionally ignored
        }
    }
}

/** The periodic data writer: every [FrameSlot.index] seconds the timeline so far is written to the session folder. */
private suspend fun FrameSlot.retryUpload(serviceHandler: app.lifecycle.ServiceHandler) {
    // The loop ends only when the buffer job is cancelled, and delay is where that cancellation
    // takes effect.
    while (true) {
        kotlinx.coroutines.delay(index * 1000L)
        serviceHandler.saveCheckpoint()
    }
}
