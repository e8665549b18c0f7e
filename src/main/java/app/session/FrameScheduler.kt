package app.session

import app.capture.PooledBitmaps
import com.uxcam.screenaction.log.Verbose
import app.session.SessionCallback as FrameSource
import app.session.SessionCallback2 as Encoder
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

    class FrameScheduler(
        private val frameSource: FrameSource,
        private val encoder: Encoder,
        private val frameRate: Int,
        private val freezeAfterNs: Long
    ) {

        init {
            require(frameSource != null) { "FrameSource cannot be null" }
            require(encoder != null) { "VideoEncoder cannot be null" }
            require(frameRate > 0) { "Frame rate must be positive" }
        }

        /**
         * Integer nanoseconds per frame, never below 1. At 30 fps this is 33_333_333 ns; at 60
         * fps, 16_666_666 ns.
         */
        internal val frameIntervalNs = (1_000_000_000L / frameRate).coerceAtLeast(1L)

        internal val isRunning = AtomicBoolean(false)
        internal val isStopped = AtomicBoolean(false)  // While set, a placeholder frame is captured instead of asking the frame source

        private val schedulerScope = CoroutineScope(Job() + Dispatchers.Default)
        private var captureJob: Job? = null

        private val isCaptureInFlight = AtomicBoolean(false)  // Ensures one leading boundary freeze fill per session
        private val lastSentPts = AtomicLong(-1L)  // Track last encoded PTS (µs) for PTS continuity
        private val pendingRealFrame = AtomicReference<RetainedFrame?>(null)  // Retains latest real frame for freeze-frame reuse
        private val trailingFreezeEmitted = AtomicBoolean(false)  // Ensures one trailing boundary freeze fill per session
        internal val pendingFrame = AtomicReference<FramePacket?>(null)  // Staged frame delivered by the provider, still awaiting encoder acceptance

        /**
         * Starts capturing frames asynchronously. Safe to call from any coroutine;
         * the scheduler runs on its own independent scope and can be stopped at any time via [stop].
         * Idempotent: repeated calls while already running are no-ops.
         */
        fun start() {
            if (!isRunning.compareAndSet(false, true)) return  // Already running, no-op

            // The tick loop: captures on ticks aligned to the start, skipping the ones already passed.
            captureJob = schedulerScope.launch { runTickLoop(this@FrameScheduler) }
        }

        /** Captures and encodes a frame at [tickNs] (System.nanoTime), waiting for it when it has not come yet. */
        internal suspend fun captureAt(tickNs: Long) {
            val waitMs = (tickNs - System.nanoTime()) / 1_000_000L
            if (waitMs > 0L) delay(waitMs)
            captureAndEncodeFrame()
        }

        /**
         * Stops frame capture and releases the retained real frame.
         */
        suspend fun stop() {
            val job = captureJob
            captureJob = null
            isRunning.set(false)
            if (job != null) {
                cancelCaptureJob(job)
            }
            // The retained bitmap goes back to its pool only after the loop has been joined, so
            // the loop cannot retain or replace it at the same time.
            pendingRealFrame.getAndSet(null)?.let { retained ->
                val pooledBitmap = retained.packet.bitmap
                if (pooledBitmap != null) {
                    PooledBitmaps.handBack(pooledBitmap, retained.originalReturnToPool)
                }
            }
        }

        /**
         * Stops frame capture, then emits the trailing boundary frame at [stopAnchorPtsUs]
         * before the retained real frame is released.
         */
        suspend fun stop(stopAnchorPtsUs: Long) {
            // Capture is cancelled and joined before the trailing fill, so no loop frame can be
            // encoded after the boundary frame.
            val job = captureJob
            captureJob = null
            isRunning.set(false)
            if (job != null) {
                cancelCaptureJob(job)
            }
            try {
                emitTrailingFreezeFill(stopAnchorPtsUs)
            } finally {
                // The retained frame is released even if the trailing fill throws.
                pendingRealFrame.getAndSet(null)?.let { retained ->
                    val pooledBitmap = retained.packet.bitmap
                    if (pooledBitmap != null) {
                        PooledBitmaps.handBack(pooledBitmap, retained.originalReturnToPool)
                    }
                }
            }
        }

        fun stopBlocking() {
            // This blocks the calling thread until the capture job has ended and the retained
            // frame has been released. It does not emit a trailing fill.
            runBlocking(Dispatchers.Default) {
                stop()
            }
        }

        private suspend fun cancelCaptureJob(job: Job) {
            try {
                // Cancellation is cooperative: join waits for the current cycle, including its
                // encoder calls, to finish.
                job.cancel(null)
                job.join()
            } catch (e: Exception) {
                // Failures while cancelling the capture loop are ignored.
            }
        }

        /**
         * Core frame capture and encoding logic.
         *
         * - A frame staged by the provider is encoded first.
         * - Otherwise a frame is requested from the frame source, or a placeholder frame is used while stopped.
         * - Once per session, a leading boundary frame is emitted at the start anchor when the first
         *   real frame arrives more than one frame interval after it.
         * - Only real frames are retained for freeze fill; a black frame drops the retained one.
         */
        internal suspend fun captureAndEncodeFrame() {
            try {
                // If the provider has a frame ready, take it.
                val providerFrame = pendingFrame.getAndSet(null)
                if (providerFrame != null) {
                    // A real staged frame is submitted with a no-op release and keeps its pool
                    // callback for the retained copy, as in the requested-frame path.
                    val submitted = if (isRealFrame(providerFrame)) providerFrame.copy(returnToPool = {}) else providerFrame
                    try {
                        encoder.submitFrame(submitted)
                    } catch (e: Exception) {
                        if (submitted !== providerFrame) {
                            providerFrame.bitmap?.let { bitmap -> PooledBitmaps.handBack(bitmap, providerFrame.returnToPool) }
                        }
                        throw e
                    }
                    // capturedPts is in milliseconds and lastSentPts is in microseconds, so a
                    // 1_234 ms frame is recorded as 1_234_000.
                    lastSentPts.set(providerFrame.captureTimeRelativeMs * 1000L)

                    if (isRealFrame(providerFrame)) {
                        // The staged frame becomes the retained freeze source. Whatever it
                        // replaces goes back to its pool so that only one retained bitmap is held
                        // at a time.
                        pendingRealFrame.getAndSet(RetainedFrame(submitted, providerFrame.returnToPool))?.let { old ->
                            old.packet.bitmap?.let { oldBitmap ->
                                PooledBitmaps.handBack(oldBitmap, old.originalReturnToPool)
                            }
                        }
                    } else if (providerFrame.captureMethod == "BlackFrame") {
                        // A black frame drops the retained frame so a later freeze fill cannot
                        // bring back content that came before the black frame.
                        pendingRealFrame.getAndSet(null)?.let { old ->
                            old.packet.bitmap?.let { oldBitmap ->
                                PooledBitmaps.handBack(oldBitmap, old.originalReturnToPool)
                            }
                        }
                    }
                    return
                }

                // No frame staged yet — request one now.
                val packet = if (isStopped.get()) FramePacket.create() else frameSource.requestFrame()
                if (packet == null) return

                // Real frames are retained for freeze fill; their original pool callback is kept alongside.
                val frame = if (!isRealFrame(packet)) {
                    PreparedFrame(packet, null)
                } else {
                    // Real frames are submitted with a no-op release, and their pool callback is
                    // kept separately. This lets the bitmap outlive encoding as the retained
                    // freeze frame until it is handed back with that callback.
                    PreparedFrame(packet.copy(returnToPool = {}), packet.returnToPool)
                }

                try {
                    // The compareAndSet runs last, so the once-per-session flag is used only by a
                    // real, non-stopped frame that has a bitmap and arrives while a start anchor
                    // is set.
                    if (freezeAfterNs > 0L && !isStopped.get() && frame.packet.bitmap != null &&
                        isCaptureInFlight.compareAndSet(false, true)
                    ) {
                        val firstFrame = frame.packet
                        // The leading frame is emitted only when the first real frame arrives more
                        // than one frame interval after the start anchor. It takes the anchor's
                        // timestamp and PTS 0, so the video starts at the anchor instead of at the
                        // late first frame.
                        if (firstFrame.monotonicCaptureNs - freezeAfterNs > frameIntervalNs) {
                            val leadingFrame = firstFrame.copy(
                                frameId = FramePacket.nextFrameId(),
                                monotonicCaptureNs = freezeAfterNs,
                                captureTimeRelativeMs = 0L,
                                captureMethod = "FreezeFrame",
                                returnToPool = FramePacket.RETAINED_RELEASE
                            )
                            encoder.submitFrame(leadingFrame)
                            lastSentPts.set(0L)
                        }
                    }

                    encoder.submitFrame(frame.packet)
                    val encoded = frame.packet
                    lastSentPts.set(encoded.captureTimeRelativeMs * 1000L)

                    if (isRealFrame(encoded)) {
                        pendingRealFrame.getAndSet(RetainedFrame(encoded, frame.originalReturnToPool))?.let { old ->
                            old.packet.bitmap?.let { oldBitmap ->
                                PooledBitmaps.handBack(oldBitmap, old.originalReturnToPool)
                            }
                        }
                    } else if (encoded.captureMethod == "BlackFrame") {
                        pendingRealFrame.getAndSet(null)?.let { old ->
                            old.packet.bitmap?.let { oldBitmap ->
                                PooledBitmaps.handBack(oldBitmap, old.originalReturnToPool)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // On failure, the bitmap of a real frame is returned with its saved callback,
                    // because its own release was replaced by a no-op. The exception is then
                    // passed on to the outer handler.
                    if (isRealFrame(frame.packet)) {
                        frame.packet.bitmap?.let { bitmap ->
                            PooledBitmaps.handBack(bitmap, frame.originalReturnToPool)
                        }
                    }
                    throw e
                }
            } catch (e: Exception) {
                // Any failure in a cycle is logged and reported here and is not thrown, so the
                // capture loop goes on to the next tick.
                Verbose.e(Verbose.LogTag.DEFAULT) { "Error in frame capture/encode cycle: ${e.message}" }
                val logLevel = "EXCEPTION"
                val data = "[ #event# ]".replace("#event#", logLevel)
                val payload = hashMapOf(
                    "site_of_error" to "FrameScheduler::captureAndEncodeFrame()",
                    "reason" to e.message
                )
                HashUtils.reportError(data, payload)
            }
        }

        /**
         * Only frames with a bitmap that are neither black nor freeze frames count as real. Only
         * these are kept as the freeze source.
         */
        private fun isRealFrame(frame: FramePacket): Boolean {
            val frameId = frame.captureMethod
            return frame.bitmap != null &&
                frameId != "BlackFrame" &&
                frameId != "FreezeFrame"
        }

        /**
         * The stop timestamp acts as an authoritative upper anchor: once per session, the
         * retained real frame is emitted again at the stop timestamp.
         */
        private fun emitTrailingFreezeFill(stopAnchorPtsUs: Long) {
            // At most one trailing fill per scheduler, even if stop is called again.
            if (!trailingFreezeEmitted.compareAndSet(false, true)) return

            run trailingBoundary@{
                // No fill happens without a positive anchor, without any frame sent (lastSentPts
                // still -1), or without a retained real frame.
                if (stopAnchorPtsUs <= 0L) return@trailingBoundary
                val lastPts = lastSentPts.get()
                if (lastPts < 0L) return@trailingBoundary

                val retainedFrame = pendingRealFrame.get()?.packet ?: return@trailingBoundary

                // Both values are in microseconds. A non-positive gap means the last sent frame is
                // already at or past the anchor, so it is reported and no frame is emitted.
                val gapNs = stopAnchorPtsUs - lastPts
                if (gapNs <= 0L) {
                    val logLevel = "Trailing Freeze Fill Race"
                    val data = "[ #event# ]".replace("#event#", logLevel)
                    val payload = hashMapOf(
                        "site_of_error" to "FrameScheduler::emitTrailingFreezeFill()",
                        "last_pts_us" to lastPts.toString(),
                        "stop_anchor_pts_us" to stopAnchorPtsUs.toString()
                    )
                    HashUtils.reportEvent(data, payload)
                    return@trailingBoundary
                }

                val stopAnchorPtsMs = stopAnchorPtsUs / 1000L
                // The capture time is moved forward by the PTS distance. For example, anchor
                // 5_000_000 µs gives 5_000 ms; with a retained PTS of 4_800 ms and capture time N,
                // the result is N + 200_000_000 ns.
                val nominalCaptureNs =
                    (stopAnchorPtsMs - retainedFrame.captureTimeRelativeMs) * 1_000_000L +
                        retainedFrame.monotonicCaptureNs
                val boundaryFrame = retainedFrame.copy(
                    frameId = FramePacket.nextFrameId(),
                    monotonicCaptureNs = nominalCaptureNs,
                    captureTimeRelativeMs = stopAnchorPtsMs,
                    captureMethod = "FreezeFrame",
                    returnToPool = FramePacket.RETAINED_RELEASE
                )

                try {
                    encoder.submitFrame(boundaryFrame)
                    lastSentPts.set(stopAnchorPtsMs * 1000L)
                } catch (error: Exception) {
                    Verbose.e(Verbose.LogTag.DEFAULT) {
                        "Trailing boundary frame failed to encode: ${error.message}"
                    }
                }
            }
        }
    }

/** The frame source's request, a suspend call written against the callback form. */
private suspend fun FrameSource.requestFrame(): FramePacket? = onRequest() as FramePacket?

/** A frame about to be submitted, with the pool callback it arrived with. */
private typealias PreparedFrame = RetainedFrame

/** The encoder encodes a submitted frame in its onFailure(FramePacket) form. */
private fun Encoder.submitFrame(packet: FramePacket) = onFailure(packet)
