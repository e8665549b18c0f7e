/*
 * Records a session's screen to video. start accepts a session context at most once while idle and
 * then runs initializeRecording. initializeRecording builds the encoding config, either from the
 * session's video config or from display and screen settings, saves crash-recovery state and picks
 * a frame sink. It then creates and starts an encoder and feeds it frames through a
 * FrameScheduler. Encoder failures go to handleEncoderFailure, which switches a codec backend to
 * JCODEC once; otherwise it ends recording and reports to the callback's ServiceHandler. The
 * started flag is shared by start, stop and failure handling, and each encoder start is checked
 * against it and against the current encoder before encoding is marked active.
 */
package app.session

import app.media.MultiAdapter

import android.graphics.Rect
import app.bridge.NativeEventRouter
import app.core.CodecHolder
import app.core.ComponentHolder
import app.recording.SessionRecorder
import app.core.SdkEventLogger
import app.delegate.DelegatingHandler
import app.lifecycle.ServiceHandler
import app.screenrecord.ScreenRecordingHelper
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.runBlocking
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt
import app.session.ErrorLogMessage as ExceptionLogMessage

class ScreenVideoController {
    var callback: DelegatingHandler? = null
    /**
     * Assigned only in initializeRecording; reading it before that throws because it is lateinit.
     */
    lateinit var config: SmoothScroller
    /**
     * Flipped with compareAndSet in start and stop, so only one of two racing calls proceeds.
     * Failure paths reset it to false.
     */
    val started = AtomicBoolean(false)
    val stopping = AtomicBoolean(false)
    val settings: CodecHolder
    /**
     * Set at the start of initializeRecording and replaced with JCODEC when a fallback is tried.
     */
    lateinit var backend: EncoderBackend
    var encoder: SessionCallback2? = null
    val telemetry = EncodingTelemetry()
    lateinit var frameSink: SessionCallback
    var frameTicker: FrameScheduler? = null
    val scheduler = MultiAdapter(17)
    var sessionId: String? = null
    @JvmField var sessionContext: SessionContext2? = null
    /**
     * Monotonic start time from the analytics session's cached record, or 0. Every FrameScheduler
     * built here is given it.
     */
    var timeOffset: Long = 0L
    var encoding = false
    val factory = CrashRuleFactory()
    val cacheHolder: ServiceBundle = HashUtils.getBundle()

    // Read by the encoder listener (ScreenRecordingHelper kind 23).
    val sizeTracker = SizeTracker()
    var workQueue = postprocessing.VideoPostProcessor(java.util.concurrent.Executors.newSingleThreadExecutor())
    var uploadListener: recording.VideoOptions? = null
    var noFallback = false
    var failureHook: DelegatingHandler? = null

    init {
        settings = cacheHolder.codecs
    }

    /**
     * The handler's target must be a ServiceHandler, because errors are reported through it both
     * here and in the failure paths.
     */
    fun start(sessionContext1: SessionContext2, handler: DelegatingHandler) {
        var callback = (handler.target as ServiceHandler)
        // An empty local id is reported and returns before any state is set, so a later valid call
        // can still start.
        if (sessionContext1.localSessionId.isEmpty()) {
            val message = IllegalArgumentException("SessionContext with valid localSessionId is required")
            Verbose.debugE(NativeEventRouter(24, message), Verbose.LogTag.SCREEN_RECORDING)
            callback.reportError(message)
            return
        }


        // While already started, a second call does nothing and reports nothing.
        if (started.compareAndSet(false, true)) {
            sessionContext = sessionContext1
            sessionId = sessionContext1.localSessionId
            this@ScreenVideoController.callback = handler

            Verbose.debugD(SessionStartMessage(sessionContext1, 2), Verbose.LogTag.SCREEN_RECORDING)
            try {
                initializeRecording()
            } catch (e: Exception) {
                Verbose.debugE(ExceptionLogMessage(14, e), Verbose.LogTag.SCREEN_RECORDING)
                // Clearing the flag lets a later start retry after config or setup errors, such as
                // a failed require.
                started.set(false)
                callback.reportError(e)
            }
        }
    }


    fun initializeRecording() {
        backend = cacheHolder.backend

        // The id is looked up in order: the context's local id, then the stored sessionId, then
        // the current analytics session. It names the output file and the recovery state.
        val rid = (sessionContext?.localSessionId
            ?: sessionId
            ?: AnalyticsSession.instance?.currentSession()?.localSessionId)

        val videoConfig = sessionContext?.videoConfig

        config = if (sessionContext != null && videoConfig != null) {
            val outputFile = HashUtils.sessionFile(rid)

            val currentAppComponent = AppComponent.currentAppComponent()
            val uploadConfig = currentAppComponent.uploadConfig

            val enabled: Boolean = sessionContext!!.verifiedSettings.recordingEnabled
            val builder = SmoothScroller()
            builder.dx = videoConfig.width
            builder.dy = videoConfig.height
            builder.duration = videoConfig.bitrate
            builder.targetPosition = videoConfig.frameRate.toInt().coerceAtLeast(1)
            builder.updateCount = videoConfig.iFrameIntervalSec

            builder.interpolator = outputFile

            builder.running = enabled

            // The IllegalArgumentException thrown here reaches the catch in start, which resets
            // started and reports the error.
            require(!(builder.dx <= 0 || builder.dy <= 0)) { "Width and height must be positive" }
            SmoothScroller(builder).also {
                Verbose.debugD(VideoConfigLog(this, 0), Verbose.LogTag.SCREEN_RECORDING)
            }
        } else {
            // Without a session video config, dimensions come from DisplayInfo2, configured from
            // the screen height setting.
            val info = DisplayInfo2.instance()
            val screenInt = HashUtils.getSettings().getScreen().getHeight()
            info.rotation = -1
            info.configure(screenInt, Rect())
            info.needsUpdate = false

            val baseW: Int
            val baseH: Int

            val displayWidth = info.getWidth()
            val displayHeight = info.getHeight()
            if (displayWidth > 0 && displayHeight > 0) {
                baseW = displayWidth
                baseH = displayHeight
            } else {
                // Portrait fallback: the screen setting gives the short side, the long side is 16:9 of it
                val shortSide = 1.coerceAtLeast(HashUtils.getSettings().getScreen().getHeight())
                // For example, a short side of 720 gives a long side of round(720 × 16 / 9) = 1280
                // before alignment.
                val longSide = 1.coerceAtLeast((shortSide * 16f / 9f).roundToInt())
                baseW = AppContextHolder.alignDimension(shortSide)
                baseH = AppContextHolder.alignDimension(longSide)
            }

            val codecW = AppContextHolder.alignDimension(baseW)
            val codecH = AppContextHolder.alignDimension(baseH)

            val fps = HashUtils.getSettings().getScreen().getFps()
            // The interval is rounded and kept at least 1 ms; for example, 30 fps gives
            // round(33.3) = 33 ms. A non-positive fps gives 1.
            val frameIntervalMs = if (fps > 0) {
                (1000f / fps.toFloat()).roundToInt().coerceAtLeast(1)
            } else {
                1
            }

            val outputFile = HashUtils.sessionFile(rid)

            // The bitrate grows with the square root of the pixel count. For example, 720×1280 =
            // 921600 pixels, divided by 153600 gives 6, and sqrt(6) × 150000 ≈ 367423.
            val adjustedBitrate = (sqrt((codecW * codecH).toDouble() / 153600) * (150_000.0)).toInt()

            val builder2 = SmoothScroller()
            builder2.dx = codecW
            builder2.dy = codecH
            builder2.duration = adjustedBitrate
            // A non-positive fps becomes 1000, which keeps the later 1000 / targetPosition
            // division valid.
            builder2.targetPosition = if (fps > 0) fps else 1000



            // Derived from the frame interval and clamped to 1 through 10. For example, 33 ms
            // gives 100 / 33 = 3, while 1 ms gives 100, capped to 10.
            builder2.updateCount = min(10, (100 / max(1, frameIntervalMs)).coerceAtLeast(1))
            builder2.interpolator = outputFile

            builder2.running = HashUtils.getSettings().getScreen().isScreenVideoEnabled()

            require(!(builder2.dx <= 0 || builder2.dy <= 0)) { "Width and height must be positive" }
            require(builder2.interpolator != null) { "Output file must be specified" }
            SmoothScroller(builder2).also {
                Verbose.debugD(LogMessageCode(23), Verbose.LogTag.SCREEN_RECORDING)
            }
        }

        // Null when the config's output is not a File; recovery then falls back to whatever
        // rawFile gives, which is also null in that case.
        val recordingFile = config.interpolator.let { it as? File }

        // Recovery state is saved only when both an id and an app context exist.
        if (rid != null) {
            val context = AppContextHolder.appContext()
            if (context != null) {
                val rawFile = if (FeatureFlags.isFeatureEnabled("crash_safe_video") &&
                    recordingFile != null) {
                    RecordingHelper.toRawH264File(recordingFile)
                } else {
                    null
                }
                // Use the raw file when one is available, otherwise the output file
                val recoveryFile = rawFile ?: recordingFile
                // Format 1 marks a raw H.264 recovery file and 2 marks the regular output file.
                val format = if (rawFile != null) 1 else 2

                VideoCrashRecovery.saveRecoveryState(context, rid, recoveryFile, false, format)
            }
        }

        // Walks the recording manager's recorder chain to find a frame observer. Any failed cast
        // or thrown exception yields null after logging.
        val target = try {
            val currentAppComponent = AppComponent.currentAppComponent()
            val clock = currentAppComponent.getClock()
            val recordingManager = currentAppComponent.getRecordingManager()
            recordingManager.start(telemetry, FramePipelineConfig(config.dx, config.dy, config.targetPosition, 1000L / config.targetPosition), false)
            val recorder = recordingManager.occlusionCheck as SessionRecorder
            val delegatingHandler = recorder.third as DelegatingHandler
            val sessionRecorder =
                delegatingHandler.target as SessionRecorder
            val atomicRef = sessionRecorder.first as AtomicReference<*>
            val pipelineContext = atomicRef.get() as PipelineContext?
            val frameObserver = pipelineContext?.observer
            // Recording infrastructure is initialized only when an observer exists. The sink then
            // wraps the clock, telemetry and observer.
            if (frameObserver != null) {
                recordingManager.initializeRecordingInfrastructure()
                ComponentHolder(clock, telemetry, frameObserver)
            } else {
                Verbose.debugW(LogMessageCode(24), Verbose.LogTag.SCREEN_RECORDING)
                null
            }
        } catch (e: Exception) {
            Verbose.debugE(LogMessageCode(18), Verbose.LogTag.SCREEN_RECORDING)
            null
        }

        // Without a pipeline sink, frames come from a CaptureController sized to the config.
        frameSink = target ?: CaptureController(config.dx, config.dy)
        // The finished video is zipped after encoding when the session's files are encrypted.
        uploadListener = recording.VideoOptions(null, AppComponent.currentAppComponent().uploadConfig.encrypt)

        telemetry.recordSessionStart(backend)

        val backendName: String?
        val startEvent = SdkEventLogger(16)
        // Fills the "#event#" placeholder in the logger's event name with the event title.
        startEvent.setEventName(startEvent.getEventName().toString().replace("#event#", "Video Recording Started"))
        startEvent.put("site_of_error", "ScreenVideoController::initializeRecording()")
        backendName = backend.name
        startEvent.put("backend", backendName)
        startEvent.put("width", config.dx.toString())
        startEvent.put("height", config.dy.toString())


        startEvent.put("frame_rate", config.targetPosition.toString())
        startEvent.put("bitrate", config.duration.toString())
        startEvent.send(1)

        timeOffset = AnalyticsSession.instance?.cachedRecord?.monotonicNs ?: 0L

        try {
            val newEncoder =
                factory.createEncoder(
                    backend,
                    config,
                    frameSink,
                    telemetry
                )
            encoder = newEncoder

            // This listener also gets start failures; per the comment below, it handles them
            // through fallback or terminal failure.
            newEncoder.onData(ScreenRecordingHelper(23, this))

            newEncoder.onComplete()
            // A failed start was already handled (fallback or terminal failure) by the listener.
            if (!started.get() || encoder !== newEncoder) return
            // Reached only if this encoder is still current and recording was not stopped in the
            // meantime.
            encoding = true

            val ticker = FrameScheduler(
                frameSink,
                newEncoder,
                config.targetPosition,
                timeOffset
            )
            frameTicker = ticker
            ticker.start()
            Verbose.debugD(VideoConfigLog(this, 1), Verbose.LogTag.SCREEN_RECORDING)
        } catch (e: Exception) {
            // Exceptions while creating or starting the encoder, or the ticker, go to the fallback
            // logic.
            handleEncoderFailure(e)
        }
    }

    /**
     * Called for failures from initializeRecording. When recording is still started and the
     * backend is MEDIACODEC_SURFACE or MEDIACODEC_GL, it tries one JCODEC encoder. Otherwise it
     * logs, clears started and reports the last error.
     */
    fun handleEncoderFailure(exception: Exception) {
        val currentBackend = backend
        val errorMessage = exception.message
        telemetry.recordEncodingFailure(currentBackend, errorMessage)
        // Only the two codec-based backends have a fallback; any other backend failing ends
        // recording at once, as does a failure after stop.
        val fallbackBackend = if (!started.get()) null else when (currentBackend) {
            EncoderBackend.MEDIACODEC_SURFACE, EncoderBackend.MEDIACODEC_GL -> EncoderBackend.JCODEC
            else -> null
        }
        // Holds the original error unless the fallback attempt throws its own.
        var lastError: Exception = exception
        if (fallbackBackend != null) {
            val previousBackend = backend
            telemetry.recordFallbackActivated(previousBackend, fallbackBackend)

            HashUtils.logErrorEvent(
                "[ #event# ]".replace("#event#", "Encoder Failed - Attempting Fallback"),
                mapOf(
                    "site_of_error" to "ScreenVideoController::handleEncoderFailure()",
                    "failed_backend" to backend.name,
                    "fallback_backend" to fallbackBackend.name,
                    "error" to exception.message
                )
            )

            try {
                // Each teardown call is guarded separately, so a failure in one still lets the
                // other run and the reference be cleared.
                val prev = encoder
                if (prev != null) {
                    try {
                        prev.onStop()
                    } catch (inner: Exception) {
                        Verbose.debugW(LogMessageCode(19), Verbose.LogTag.SCREEN_RECORDING)
                    }
                    try {
                        prev.onStart()
                    } catch (inner: Exception) {
                        Verbose.debugW(LogMessageCode(20), Verbose.LogTag.SCREEN_RECORDING)
                    }
                    encoder = null
                }

                // Thread.interrupted() clears the current thread's interrupt flag before the
                // fallback encoder is built. The event is logged only when a flag was actually
                // set.
                if (Thread.interrupted()) {
                    HashUtils.logErrorEvent(
                        "[ #event# ]".replace("#event#", "Cleared Thread Interrupt Before Fallback"),
                        mapOf(
                            "site_of_error" to "ScreenVideoController::handleEncoderFailure()",
                            "previous_backend" to backend.name,
                            "fallback_backend" to fallbackBackend.name
                        )
                    )
                }

                // Because backend is now JCODEC, any later call here finds no fallback and ends
                // recording.
                backend = fallbackBackend

                val newEncoder = factory.createEncoder(
                    fallbackBackend,
                    config,
                    frameSink,
                    telemetry
                )

                encoder = newEncoder
                newEncoder.onData(ScreenRecordingHelper(23, this))
                newEncoder.onComplete()
                // As in initializeRecording, a stop or a newer encoder during onComplete ends the
                // attempt quietly.
                if (!started.get() || encoder !== newEncoder) return
                encoding = true
                // The old ticker is stopped, ignoring its errors, before a new ticker feeds the
                // new encoder.
                frameTicker?.let {
                    try {
                        it.stopBlocking()
                    } catch (inner: Exception) {
                        //ignore
                    }
                }
                val ticker = FrameScheduler(
                    frameSink,
                    newEncoder,
                    config.targetPosition,
                    timeOffset
                )
                frameTicker = ticker
                ticker.start()
                return
            } catch (e: Exception) {
                // A failing fallback replaces the original error as the one reported.
                lastError = e
                Verbose.debugE(ExceptionLogMessage(12, e), Verbose.LogTag.SCREEN_RECORDING)
            }
        }
        // No working encoder left
        SdkEventLogger(16).apply {
            setSiteOfError("ScreenVideoController::handleEncoderFailure()")
            put("reason", "All encoders failed")
            put("last_error", lastError.message)
        }.send(2)
        started.set(false)
        telemetry.recordSessionComplete2(0L, false)
        // Reports only when a callback was set by start.
        callback?.let { (it.target as ServiceHandler).reportError(lastError) }
    }

    /**
     * A non-negative stopTimeMs stops at that time, converted to microseconds (1500 ms becomes
     * 1500000). A negative value stops at once.
     */
    fun stop(stopTimeMs: Long) {
        // Only the first stop after a successful start acts; other calls do nothing.
        if (started.compareAndSet(true, false)) {
            try {
                frameTicker?.let {
                    if (stopTimeMs >= 0L) {
                        // runBlocking blocks the caller until the ticker's suspending stop
                        // finishes on the Default dispatcher.
                        runBlocking(kotlinx.coroutines.Dispatchers.Default) { it.stop(stopTimeMs * 1000L) }
                    } else {
                        it.stopBlocking()
                    }
                }
                // The ticker is stopped first, so it is no longer feeding this encoder when the
                // encoder is told to finish.
                encoder?.let {
                    if (stopTimeMs >= 0L) it.onProgress(stopTimeMs * 1000L) else it.onStop()
                }
            } catch (e: Exception) {
                Verbose.debugE(ExceptionLogMessage(15, e), Verbose.LogTag.SCREEN_RECORDING)
                callback?.let { (it.target as ServiceHandler).reportError(e) }
            } finally {
                // Encoding is marked inactive even when stopping throws.
                encoding = false
            }
        }
    }

}
