package app.session

import android.app.Activity
import android.graphics.Bitmap
import app.occlusion.OcclusionManager
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * Manages screen capture
 *
 * Collects views, captures screenshots and reports captured contexts to the listener.
 */
internal class ScreenCaptureManager(
	val screenContextProvider: ScreenTracker,
	private val sessionRepository: SessionRepository,
	val telemetry: EncodingTelemetry,
	config: FramePipelineConfig,
	private val listener: FactStore?,
) {
	/**
	 * Declared but not read or advanced by any method of this class.
	 */
	val captureCounter = AtomicLong(0)

	val captureScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

	/**
	 * Tracks all in-flight capture coroutine jobs so that [reset] can cancel them as a unit.
	 */
	private val pendingCaptureJobs: MutableSet<Job> =
		Collections.newSetFromMap(ConcurrentHashMap())

	/** Concurrent-safe set of dedup tokens for frames already submitted this session. */ private val seenFrameIds: MutableSet<Long> =
		Collections.newSetFromMap(ConcurrentHashMap())

	/**
	 * Converts a wall-clock timestamp into the shared screen clock's time base.
	 */
	fun getCurrentScreenTime(timestampMs: Long): Long {
		return SessionHolder.current?.toSessionMillis(timestampMs) ?: 0L
	}

	/** Process current capture state */
	private val capturing = AtomicBoolean(false)

	/**
	 * Session epoch accepted by this pipeline.
	 * Updated in [reset]; contexts whose sessionEpoch differs from it are from a
	 * prior session and are silently dropped to guard against late coroutines
	 * from the old session enqueuing stale frames.
	 */
	private val minFrameId = AtomicLong(Long.MIN_VALUE)

	/**
	 * Submit a context directly to the listener. Adds a [FirstFrameForContext]
	 * fact on success.
	 */
	fun submitContextSnapshot(
		contextSnapshot: ScreenContext,
		captureTimeMs: Long,
		monotonicTimeNs: Long,
	) {
		// With no listener there is nowhere to record facts, so nothing, not even the dedup set,
		// is touched.
		listener ?: return
		// Drop stale contexts from a prior session
		val floor = minFrameId.get()
		// Until the first reset the floor is Long.MIN_VALUE and every epoch is accepted; after it
		// only an exact epoch match passes.
		if (floor != Long.MIN_VALUE && contextSnapshot.sessionEpoch != floor) return
		// add returns false for an id already present, so a context yields at most one fact per
		// epoch.
		if (!seenFrameIds.add(contextSnapshot.contextId)) return // deduplicate

		listener.addFact(
			FirstFrameForContext(
				contextSnapshot.contextId,
				captureTimeMs,
				monotonicTimeNs,
			)
		)
	}

	/**
	 * Returns null when there is no activity info, no bitmap, or any throwable occurs, so callers
	 * treat every failure as no frame.
	 */
	suspend fun captureScreenshot(
		activity: Activity,
		sessionId: String,
		screenName: String?,
		part: String?,
		timestamp: Long?,
		ignoreOcclusion: Boolean,
	): CaptureResult? {
		return try {
			val tracker = AppComponent.getInstance().getScreenTagRegistry()

			// Skip the screenshot when the session repository has no activity info.
			if (sessionRepository.activityInfo == null) return null

			// The full display size in pixels is passed both to view collection and to the capture
			// engine so they agree on bounds.
			val displayMetrics = activity.resources.displayMetrics
			val screenWidth = displayMetrics.widthPixels
			val screenHeight = displayMetrics.heightPixels
			val viewHierarchyMap = tracker.collectViews(activity, screenWidth)

			val capturedFrame =
				OcclusionManager.sharedInstance().captureEngine(activity.applicationContext).captureScreenshot(
					activity = activity,
					views = viewHierarchyMap,
					width = screenWidth,
					height = screenHeight,
					screenName = sessionId,
					description = screenName,
					category = part,
					timestamp = timestamp,
					force = ignoreOcclusion,
				)

			// When no bitmap comes back, onComplete is dropped without being called.
			val (bitmap, viewId, onComplete) = capturedFrame
			if (bitmap == null) {
				// No callback to invoke since there's no bitmap
				return null
			}

			@Suppress("UNCHECKED_CAST")
			CaptureResult(
				bitmap = bitmap,
				viewRoots = viewHierarchyMap,
				captureMethod = viewId ?: "Unknown",
				returnToPool = onComplete as ((Bitmap) -> Unit)?,
			)
		} catch (e: Throwable) {
			null
		}
	}

	/**
	 * Start a new session epoch: contexts from other epochs are dropped by
	 * [submitContextSnapshot], submitted context ids are forgotten and all
	 * in-flight capture jobs are cancelled.
	 */
	fun reset(monotonicTimeNs: Long) {
		// Record the session epoch so that any previous-session context
		// submitted after this call is silently dropped by submitContextSnapshot.
		minFrameId.set(monotonicTimeNs)
		// Cleared after the epoch is set, so an id seen in the old epoch can be submitted again in
		// the new one.
		seenFrameIds.clear()
		// Cancel all tracked in-flight capture jobs.
		pendingCaptureJobs.toList().forEach { it.cancel(null) }
		// The set is copied before cancelling so iteration does not race with jobs being removed;
		// anything added after the copy is lost by clear.
		pendingCaptureJobs.clear()
		// Reset capture state so a fresh session can start capturing
		capturing.set(false)
	}

	/** Stops this producer: in-flight captures are cancelled and no new ones start. */
	fun stop() {
		pendingCaptureJobs.toList().forEach { it.cancel(null) }
		pendingCaptureJobs.clear()
		captureScope.coroutineContext[Job]?.cancel(null)
		capturing.set(false)
	}
}
