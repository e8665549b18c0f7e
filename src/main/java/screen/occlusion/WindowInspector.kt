package screen.occlusion

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.WindowInsets
import app.capture.CaptureRequest
import app.core.ActivityTracker

/**
 * Reads the soft keyboard's area of a capture's activity window, in the decor window's pixels.
 * Called on the main thread, since it reads views and window insets.
 */
class WindowInspector {

    /** The keyboard band from the window insets (API 30+), or empty when it is hidden or unknown. */
    fun imeRects(request: CaptureRequest): List<Rect> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return emptyList()
        val decor = request.activity.window.peekDecorView() ?: return emptyList()
        val insets = decor.rootWindowInsets ?: return emptyList()
        if (!insets.isVisible(WindowInsets.Type.ime())) return emptyList()
        val bottom = insets.getInsets(WindowInsets.Type.ime()).bottom
        if (bottom <= 0 || decor.height <= 0) return emptyList()
        return listOf(Rect(0, decor.height - bottom, decor.width, decor.height))
    }

    /**
     * The keyboard height: the IME inset where known, else how much of the decor view the
     * visible window frame leaves uncovered at the bottom, when that exceeds 15% of its height.
     */
    fun keyboardHeight(request: CaptureRequest): Int {
        val decor: View = request.activity.window.peekDecorView() ?: return 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val insets = decor.rootWindowInsets
            if (insets != null) {
                return if (insets.isVisible(WindowInsets.Type.ime())) insets.getInsets(WindowInsets.Type.ime()).bottom else 0
            }
        }
        val root = decor.rootView
        val height = root.height
        if (height <= 0) return 0
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val delta = height - visible.bottom
        return if (delta > height * 0.15f) delta else 0
    }

    /** The rects that overlay the activity window: the keyboard band. */
    fun overlayRects(request: CaptureRequest): List<Rect> = imeRects(request)

    companion object {
        @JvmField
        val shared = WindowInspector()
    }
}

/** The window inspector of the occlusion renderer. */
fun ActivityTracker.windowInspector(): WindowInspector = WindowInspector.shared
