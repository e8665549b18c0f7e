/*
 * Predicate that is true when a map entry's Bitmap value is recycled; a non-Bitmap value makes the
 * cast throw.
 */
package app.capture

import android.graphics.Bitmap

object RecycledBitmapFilter : (Map.Entry<*, *>) -> Boolean {

    override fun invoke(entry: Map.Entry<*, *>): Boolean {
        val cachedBitmap = entry.value as Bitmap
        return cachedBitmap.isRecycled
    }
}
