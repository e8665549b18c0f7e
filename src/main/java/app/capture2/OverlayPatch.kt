/*
 * Pairs a rectangle with the bitmap for that area.
 */
package app.capture2

import android.graphics.Bitmap
import android.graphics.Rect

data class OverlayPatch(
    val rect: Rect,
    val bitmap: Bitmap
)
