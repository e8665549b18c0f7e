package app.capture

import android.graphics.Rect
import com.uxcam.screenshot.screenshotTaker.CrossPlatformDelegate
import com.uxcam.screenshot.screenshotTaker.OcclusionRectRequestListener
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Serializes captures and gathers occlusion rects from the cross-platform listener.
 */
class ScreenCaptureCoordinator(
  private val delegateProvider: () -> CrossPlatformDelegate = { FlutterDelegateProvider()() },
  val timeoutMs: Long = 750L,
  private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
) {

  // One lock for all captures, so each block's rects are collected before another capture's block
  // can start.
  private val captureMutex = Mutex()

  /**
   * Runs [block]. Without a listener no rects are collected; otherwise [block] and the
   * rect collection that follows it run under the capture lock.
   */
  suspend fun <T> captureOcclusionRects(block: suspend () -> T): Pair<T, List<Rect>> {
    // The delegate is read on every call, so a listener set after construction is still picked up.
    val delegate = delegateProvider()
    val listener = delegate.listener
    // Without a listener, block runs outside the lock and may overlap other captures.
    if (listener == null) {
      return Pair(block(), emptyList())
    }
    val result =
      captureMutex.withLock {
        val value = block()
        // Rects are gathered after block finishes, while the lock is still held.
        val rects = collectOcclusionRects(listener)
        value to rects
      }
    return result
  }

  /**
   * Requests the occlusion rects from [listener] on the main dispatcher.
   */
  private suspend fun collectOcclusionRects(listener: OcclusionRectRequestListener): List<Rect> =
    withContext(mainDispatcher) {
      // The sample is limited by timeoutMs, which defaults to 750 ms.
      awaitOcclusionSample(listener)
    }
}
