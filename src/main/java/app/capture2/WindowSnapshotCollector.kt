package app.capture2

import android.os.IBinder
import app.capture.ActivityHolder

private class WindowSnapshotCollector(
    private val owner: ScreenCapturer,
    private val request: ActivityHolder
) {
    fun invokeSuspend(): Pair<List<ClassifiedViewRoot>, IBinder?> {
        val decorView = request.activity.window.peekDecorView()
            ?: request.activity.window.decorView
            
        val viewRoots = owner.classifyRoots(request, decorView)
        val appToken = decorView.windowToken
        
        return Pair(viewRoots, appToken)
    }
}
