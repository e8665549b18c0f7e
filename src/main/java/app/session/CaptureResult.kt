package app.session

import android.graphics.Bitmap
import model.ViewRootData as ViewRootInfo

/**
 * returnToPool, when present, takes the bitmap back into its pool once the frame is processed.
 */
internal data class CaptureResult(val bitmap: Bitmap, val viewRoots: List<ViewRootInfo>, val captureMethod: String, val returnToPool: ((Bitmap) -> Unit)?)
