/*
 * Sends a finished bitmap either back to its pool's callback or to the system by recycling it.
 */
package app.capture

import android.graphics.Bitmap

/** Bitmap pool hand-back: a pooled bitmap goes back through its return callback, any other is recycled. */
object PooledBitmaps {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun handBack(bitmap: Bitmap, returnToPool: Any?) {
        if (returnToPool != null) {
            (returnToPool as (Bitmap) -> Unit).invoke(bitmap)
        } else if (!bitmap.isRecycled) {
            // The isRecycled check means handing back an unpooled bitmap a second time does not
            // recycle it again.
            bitmap.recycle()
        }
    }
}
