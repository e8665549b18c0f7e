package app.capture2

import android.os.IBinder
import app.capture.ActivityHolder
import model.ViewRootData

private class WindowSnapshotCollector(
    private val owner: ScreenCapturer,
    private val request: ActivityHolder
) {
    fun invokeSuspend(): Pair<ArrayList<ViewRootData>, IBinder?> {
        val decorView = request.activity.window.peekDecorView()
            ?: request.activity.window.decorView
            
        val viewRoots = ScreenCapturer.collectOverlayWindows(owner, request, decorView)
        val appToken = decorView.windowToken
        
        return Pair(viewRoots, appToken)
    }
}
