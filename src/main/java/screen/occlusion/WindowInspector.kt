/*
 * Measures the soft keyboard for captures. imeRects and overlayRects return inset bands from one
 * tracker that every caller shares through the shared instance. keyboardHeight reads window insets
 * directly on API 30 and later. Before that, or when insets are missing, it infers the keyboard
 * from how far the visible display frame stops short of the root's bottom.
 */
package screen.occlusion

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.WindowInsets
import app.capture.CaptureRequest
import app.core.ActivityTracker
import app.tracking2.InsetsTracker
import capture.InsetsConfig

/**
 * Reads the soft keyboard's area of a capture's activity window, in the decor window's pixels.
 * Called on the main thread, since it reads views and window insets.
 */
class WindowInspector {

    /** The IME inset measurement, taken anew for each frame. */
    private val insetsTracker = InsetsTracker(InsetsConfig(0L, true))

    /** The bands the keyboard's IME inset covers on the window's edges, or empty when it is hidden or unknown. */
    fun imeRects(request: CaptureRequest): List<Rect> = insetsTracker.updateInsets(request.activity).filterNotNull()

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
        // A root that is not laid out yet has height 0, so nothing is measured.
        if (height <= 0) return 0
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val delta = height - visible.bottom
        // The 15% threshold ignores small gaps. On a 2000 px root whose frame ends at 1200, the
        // delta of 800 exceeds 300 and is returned. A frame ending at 1900 gives 100, so the
        // result is 0.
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
