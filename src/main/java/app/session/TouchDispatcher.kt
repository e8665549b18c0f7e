/*
 * Feeds each touch event to the gesture and scale detectors of a lazily created, shared
 * ScreenActionContainer, and also exposes a single-thread executor.
 */
package app.session

import android.view.MotionEvent
import app.core.ActivityTracker
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

object TouchDispatcher {

    /**
     * One worker thread runs submitted tasks in the order they are submitted.
     */
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor(
        ThreadFactory { r -> Thread(r) }
    )

    fun dispatchTouch(event: MotionEvent) {
        // Checks once without a lock, then again inside it, so concurrent first calls create only
        // one container.
        val instance = ScreenActionContainer.instance ?: synchronized(ScreenActionContainer::class.java) {
            ScreenActionContainer.instance ?: ScreenActionContainer(
                ActivityTracker.getInstance(),
                ClockHolder.getInstance()
            ).also { ScreenActionContainer.instance = it }
        }
        val gestureHandler = instance.getGestureHandler()
        val detector = gestureHandler.detector
        val scaleDetector = gestureHandler.scaleDetector
        // Null detectors are skipped, and the same event goes to both detectors.
        detector?.onTouchEvent(event)
        scaleDetector?.onTouchEvent(event)
    }
}
