package app.session

import android.graphics.Bitmap
import app.occlusion2.ViewRoot as ViewRootInfo

/**
 * returnToPool, when present, receives the packet once it is processed.
 */
internal data class CaptureResult(val bitmap: Bitmap, val viewRoots: List<ViewRootInfo>, val captureMethod: String, val returnToPool: Function1<FramePacket, Unit>?)
