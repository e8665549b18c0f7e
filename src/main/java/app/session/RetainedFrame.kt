/*
 * Pairs a frame packet with an optional callback that takes a Bitmap.
 */
package app.session

import android.graphics.Bitmap

internal data class RetainedFrame(
    val packet: FramePacket,
    val originalReturnToPool: ((Bitmap) -> Unit)?
)
