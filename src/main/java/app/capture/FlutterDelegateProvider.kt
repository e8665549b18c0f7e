/*
 * Creates the ActivityTracker singleton and its FlutterDelegate on first use, then returns that
 * same stored delegate on every later call.
 */
package app.capture

import com.uxcam.screenshot.screenshotTaker.FlutterDelegate
import app.core.ActivityTracker

/**
 * FlutterDelegate 싱글톤 접근 헬퍼
 */
class FlutterDelegateProvider {
    operator fun invoke(): FlutterDelegate {
        if (ActivityTracker.instance == null) {
            ActivityTracker.instance = ActivityTracker()
        }
        val tracker = ActivityTracker.instance!!
        if (tracker.flutterDelegate == null) {
            tracker.flutterDelegate = FlutterDelegate()
        }
        // The field was filled just above when it was empty, so this cast reads the stored
        // delegate.
        return tracker.flutterDelegate as FlutterDelegate
    }
}
