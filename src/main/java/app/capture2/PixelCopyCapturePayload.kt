/*
 * Bundles a capture result with an optional occlusion snapshot.
 */
package app.capture2

import app.capture.OcclusionSnapshot

data class PixelCopyCapturePayload(
    val result: CaptureResult,
    val snapshot: OcclusionSnapshot?
)
