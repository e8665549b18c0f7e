/*
 * Holds three roles in one class, picked by the constructor, with the same untyped fields carrying
 * different objects in each. The first role is a frame-pipeline switcher: start assembles a
 * pipeline and swaps it into a SessionRecorder slot, and markPipelineReady flags the current one.
 * The second is an overlay pipeline whose overlays, keyed by view, are enabled, reset or pruned,
 * and whose buffer supplies occlusion snapshots. The third writes debug lines to a file through a
 * chain of IO coroutines. Methods cast the fields to their own role's types, so calling another
 * role's method throws ClassCastException unless that method catches it.
 */
package app.session

import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.View
import app.capture.OcclusionSnapshot
import app.core.CodecHolder
import app.buffer.BoundedBuffer
import app.delegate.DelegatingHandler
import app.overlay.BoundsOverlay
import app.state.ActivityCountingBackgroundObserver
import app.state.InstanceManagerHolder
import com.uxcam.screenaction.log.Verbose.LogLevel
import app.recording.SessionRecorder
import app.runtime.ContextInitializer
import app.tasks.CancelStateManager
import app.tasks.DispatchRunnable
import app.telemetry.Telemetry
import com.uxcam.screenaction.log.Verbose
import java.io.File
import java.util.WeakHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class RecordingController : sdk.LogWriter {
    /**
     * Typed Any because each constructor stores something different: a ScreenTagManager, an
     * InstanceManagerHolder or the log File here; a SessionRepository, the BoundedBuffer or the
     * CodecHolder level filter next; then an AnalyticsSession, the observer or the IO scope; then
     * a FactLog, the Telemetry or a bare lock object.
     */
    private val screenTagManager: Any
    private val sessionRepository: Any?
    private val sessionLifecycleManager: Any?
    private val factLog: Any

    /**
     * Depending on the constructor, this holds SessionRecorder(26) with the pipeline slots, the
     * occlusion predicate that enableFrameDelivery reads, or the last queued log write.
     */
    var occlusionCheck: Any? = null
    /**
     * In the first role this is null until start stores the latest telemetry; in the second it is
     * the overlay map; in the third it is a completed Job.
     */
    private var viewFrameSinks: Any? = null

    /**
     * Volatile because initializeRecordingInfrastructure reads it outside its lock. The third
     * constructor leaves it false, and log writes only while it is false.
     */
    @Volatile
    var ready: Boolean = false
        private set

    constructor(
        screenTagManager: ScreenTagManager,
        sessionRepository: SessionRepository,
        sessionLifecycleManager: AnalyticsSession,
        factLog: FactLog
    ) {
        this.screenTagManager = screenTagManager
        this.sessionRepository = sessionRepository
        this.sessionLifecycleManager = sessionLifecycleManager
        this.factLog = factLog
        // start reads its first part as the current-pipeline AtomicReference and its second as the
        // executor that retires old pipelines; start and markPipelineReady both reach the current
        // state through its third part, a DelegatingHandler.
        this.occlusionCheck = SessionRecorder(26)
    }

    constructor(
        decoder: InstanceManagerHolder,
        buffer: BoundedBuffer,
        scheduler: ActivityCountingBackgroundObserver?,
        telemetry: Telemetry,
        hasOcclusionContent: () -> Boolean
    ) {
        this.screenTagManager = decoder
        this.sessionRepository = buffer
        this.sessionLifecycleManager = scheduler
        this.factLog = telemetry
        this.occlusionCheck = hasOcclusionContent
        this.viewFrameSinks = WeakHashMap<View, BoundsOverlay>()
        this.ready = true
    }

    /** The marker pipeline's overlays by decor view (the second constructor's); attachOverlay and release() lock it. */
    val overlays: WeakHashMap<View, BoundsOverlay>
        get() = this.viewFrameSinks as WeakHashMap<View, BoundsOverlay>

    /** The marker pipeline's slot buffer (the second constructor's), emptied at release(). */
    val buffer: BoundedBuffer
        get() = this.sessionRepository as BoundedBuffer

    constructor(debugLogFile: File, factLogger: CodecHolder?) {
        val ioDispatcher = Dispatchers.IO
        this.screenTagManager = debugLogFile
        this.sessionRepository = factLogger
        // SupervisorJob keeps one failed write from cancelling the scope, so later lines can still
        // be queued.
        this.sessionLifecycleManager = CoroutineScope(SupervisorJob() + ioDispatcher)
        this.factLog = Any()
        // Already completed jobs, so the first write does not wait
        this.occlusionCheck = Job().apply { complete() }
        this.viewFrameSinks = Job().apply { complete() }

        try {
            val parent = debugLogFile.parentFile
            parent?.mkdirs()
            debugLogFile.createNewFile()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Double-checked: the volatile read skips the lock once ready is set, and the recheck under
     * the lock runs RecordingInfraInitializer only while no earlier call has succeeded. On an
     * exception ready stays false, so the next call retries.
     */
    fun initializeRecordingInfrastructure() {
        if (this.ready) {
            return
        }
        synchronized(this) {
            if (!this.ready) {
                try {
                    RecordingInfraInitializer.invoke()
                    this.ready = true
                } catch (e: Exception) {
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "Failed to initialize recording infrastructure: ${e.message}",
                                Verbose.LogLevel.WARNING,
                                Verbose.LogTag.DEFAULT
                            )
                        } catch (nested: Exception) {
                            nested.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    @Synchronized
    fun start(
        telemetry: EncodingTelemetry,
        config: FramePipelineConfig,
        force: Boolean
    ) {
        val current = ((this.occlusionCheck as SessionRecorder).third as DelegatingHandler).target as SessionRecorder
        // An existing pipeline is kept unless force is set; with force, the steps below replace
        // it.
        if ((current.first as AtomicReference<*>).get() != null && !force) {
            return
        }

        val encoderPath = (this.sessionLifecycleManager as AnalyticsSession).epoch.get()

        // Remember the telemetry of the latest pipeline
        this.viewFrameSinks = telemetry

        // Each stage wraps the one before it: tracker, capture manager, cancel state, context
        // initializer, then the PipelineContext that holds them together with config and epoch.
        val frameLogWriter = ScreenTracker(
            this.screenTagManager as ScreenTagManager,
            this.sessionRepository as SessionRepository
        )
        val encoderResult = ScreenCaptureManager(frameLogWriter, this.sessionRepository as SessionRepository,
            telemetry, config, this.factLog as FactLog)
        val encodingPipeline = CancelStateManager(config, telemetry)
        val uploadQueue = ContextInitializer(encoderResult, encodingPipeline, config, telemetry)
        val unified = PipelineContext(frameLogWriter, encoderResult, uploadQueue, config, encoderPath)

        // Mark ready if not already closed
        if (!unified.closed) {
            unified.ready = true
        }

        val pipelines = this.occlusionCheck as SessionRecorder
        val ts = SystemClock.uptimeMillis()
        // getAndSet makes the new pipeline current in one step; the replaced one, if any, goes to
        // the executor in a DispatchRunnable rather than being torn down on this thread.
        val old = (pipelines.first as AtomicReference<PipelineContext>).getAndSet(unified)
        if (old != null) {
            (pipelines.second as ExecutorService).submit(DispatchRunnable(16, old))
        }
    }

    /** The debug logger's writer role: a formatted line goes to the debug log file. */
    override fun write(line: String, level: LogLevel) = log(line, level)

    fun log(message: String, level: LogLevel) {
        val minLevel = this.sessionRepository as CodecHolder?
        if (minLevel != null && !minLevel.isLoggable(level)) {
            return
        }

        // Under the factLog lock each call chains a new job onto the last one: log("a") then
        // log("b") makes b's job join a's before appending, so lines land in call order even
        // though they run on IO. Append errors are printed and do not break the chain.
        synchronized(this.factLog) {
            if (!this.ready) {
                val previousWrite = this.occlusionCheck as Job
                val scope = this.sessionLifecycleManager as CoroutineScope
                val logFile = this.screenTagManager as File
                // Waits for the write before it, then appends the line to the debug log file.
                this.occlusionCheck = scope.launch { previousWrite.join(); runCatching { logFile.appendText("$message\n") }.exceptionOrNull()?.printStackTrace() }
            }
        }
    }

    /**
     * Probes (1,1), (w-3,1), (1,h-4) and (w-3,h-4), each over three rows, comparing a pixel with
     * its right neighbour; probe i sets bit i when ((Δblue+Δred)/2 − Δgreen) > 7. Example: RGB
     * (100,50,100) against (90,50,90) gives 20/2 − 0 = 10, so the bit is set. The mask indexes
     * items[mask−1], so probes 0 and 2 (mask 5) read items[4]. Any exception yields null.
     */
    fun detectOcclusion(bitmap: Bitmap): OcclusionSnapshot? {
        try {
            val w = bitmap.width
            val h = bitmap.height
            // From 5 pixels up, every probe and its three rows stay inside the bitmap; for w=5, x
            // reaches at most w−2=3.
            if (w < 5 || h < 5) return null

            var edgeMask = 0
            for (i in 0 until 4) {
                val px = if (i == 0) 1 else if (i == 1) w - 3 else if (i == 2) 1 else w - 3
                val py = if (i == 0 || i == 1) 1 else if (i == 2 || i == 3) h - 4 else 0
                if (px + 1 >= w) continue
                    var j = 0
                    var found = false
                    while (j < 3) {
                        val y = py + j
                        if (y in 0..<h) {
                            val c1 = bitmap.getPixel(px, y)
                            val c2 = bitmap.getPixel(px + 1, y)
                            val avgRef = (Color.blue(c1) - Color.blue(c2)) + (Color.red(c1) - Color.red(c2))
                            val refDelta = avgRef / 2 - (Color.green(c1) - Color.green(c2))
                            if (refDelta > 7) {
                                found = true
                                break
                            }
                        }
                        j++
                    }
                if (found) edgeMask = edgeMask or (1 shl i)
                }

            if (edgeMask > 0) {
                synchronized(this.sessionRepository as BoundedBuffer) {
                    if (edgeMask >= 1 && edgeMask <= 15) {
                        return (this.sessionRepository as BoundedBuffer).items[edgeMask - 1] as OcclusionSnapshot?
                    }
                }
            }
        } catch (_: Exception) { }
        return null
    }

    /**
     * Detached views are gathered first and removed afterwards, because removing entries while
     * iterating the key set would break the iterator; each removed overlay is released.
     */
    fun removeDetachedViews() {
        val map = this.viewFrameSinks as WeakHashMap<View, BoundsOverlay>
        synchronized(map) {
            val it = map.keys.iterator()
            val toRemove = java.util.ArrayList<View>()
            while (it.hasNext()) {
                val v = it.next()
                if (!v.isAttachedToWindow) toRemove.add(v)
            }
            for (v in toRemove) {
                map.remove(v)?.release()
            }
        }
    }

    /**
     * ready becomes the predicate's answer, or true if the predicate throws. Then, under the map's
     * lock, every overlay gets the shared buffer and callback and starts delivering.
     */
    fun enableFrameDelivery(onFrame: StartCallback) {
        this.ready = try {
            (this.occlusionCheck as () -> Boolean).invoke()
        } catch (e: Exception) {
            true
        }

        val map = this.viewFrameSinks as WeakHashMap<View, BoundsOverlay>
        synchronized(map) {
            for (sink in map.values) {
                sink.buffer = sessionRepository as BoundedBuffer
                sink.onFrame = onFrame
                sink.deliveryEnabled = true
            }
        }
    }

    /**
     * Looks up the current pipeline through the delegating handler. A null or closed pipeline is
     * left alone, and a failure while setting ready is logged only when both Verbose flags are on.
     */
    fun markPipelineReady() {
        val unified = ((this.occlusionCheck as SessionRecorder).third as DelegatingHandler).getCurrentState()
        try {
            if (unified != null && !unified.closed) {
                unified.ready = true
            }
        } catch (e: Throwable) {
            // Log pipeline ready failures
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "Failed to mark pipeline ready: ${e.message}",
                        Verbose.LogLevel.WARNING,
                        Verbose.LogTag.DEFAULT
                    )
                } catch (nested: Exception) {
                    nested.printStackTrace()
                }
            }
        }
    }

    /**
     * Undoes enableFrameDelivery on every overlay and zeroes its frame count; the overlays stay in
     * the map and ready is not changed.
     */
    fun reset() {
        val map = this.viewFrameSinks as WeakHashMap<View, BoundsOverlay>
        synchronized(map) {
            for (sink in map.values) {
                sink.deliveryEnabled = false
                sink.frameCount = 0
                sink.buffer = null
                sink.onFrame = null
            }
        }
    }
}
