package app.capture2

import android.view.View
import app.capture.ActivityHolder

suspend fun decorViewCoroutine(
    renderer: SurfaceRenderer,
    activityHolder: ActivityHolder
): Pair<View, ArrayList<*>> {
    // peekDecorView avoids creating a decor view; the decorView getter is used only when none
    // exists yet.
    val decorView = activityHolder.activity.window.peekDecorView()
        ?: activityHolder.activity.window.decorView
    return decorView to renderer.collectOverlayWindows(activityHolder, decorView)
}
