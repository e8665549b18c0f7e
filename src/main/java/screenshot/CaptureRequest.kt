package screenshot

import android.app.Activity
import views.RootView

/** One screenshot to take. */
class CaptureRequest(
    @JvmField val activity: Activity,
    @JvmField val views: List<RootView>,
    @JvmField val hasComposePopup: Boolean,
    @JvmField val sdkInt: Int,
    @JvmField val extraRects: List<Any>,
    @JvmField val size: CaptureSize,
    @JvmField val occlusion: OcclusionState,
    @JvmField val screenName: String?,
    @JvmField val description: String?,
    @JvmField val category: String?,
    @JvmField val listener: CaptureListener?,
    @JvmField val timestamp: Long?,
    @JvmField val force: Boolean,
)
