/*
 * Returns the activity's decor view paired with the renderer's classification of its view roots.
 */
package app.capture2

import android.view.View
import app.capture.ActivityHolder
import app.capture2.ScreenCapturer as SurfaceRenderer

suspend fun decorViewCoroutine(
    renderer: SurfaceRenderer,
    activityHolder: ActivityHolder
): Pair<View, List<ClassifiedViewRoot>> {
    // peekDecorView returns null before the window has created its decor; the decorView getter
    // then creates it.
    val decorView = activityHolder.activity.window.peekDecorView()
        ?: activityHolder.activity.window.decorView
    return decorView to renderer.classifyRoots(activityHolder, decorView)
}
