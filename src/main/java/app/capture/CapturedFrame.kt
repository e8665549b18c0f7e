/*
 * Bundles a captured bitmap with its timestamp, metadata and occlusion data, plus an optional
 * callback that hands the bitmap back to a pool.
 */
package app.capture

import android.graphics.Bitmap
import android.graphics.Rect as OcclusionRect

data class CapturedFrame(
    val bitmap: Bitmap,
    val timestamp: Long,
    val metadata: FrameMetadata,
    val crossPlatformOcclusionRects: List<OcclusionRect> = emptyList(),
    val occlusionSnapshot: OcclusionSnapshot? = null,
    val returnToPool: ((Bitmap) -> Unit)? = null
)
