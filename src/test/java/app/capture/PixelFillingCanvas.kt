/*
 * A Robolectric Canvas shadow that also writes pixels. Colour fills erase the whole target bitmap.
 * Bitmap draws are copied into the destination rect by nearest-neighbour scaling. RectF rect draws
 * set their clipped area to the paint's colour. Each override first runs the legacy drawing, then
 * writes into the target bitmap it reads by reflection from the legacy shadow.
 */
package app.capture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric's legacy Canvas (the graphics mode on every host here) fills rects into its bitmap
 * (given as four edges, only their outline) but neither rects given as a RectF, colour fills nor scaled bitmap copies;
 * this one fills those too, as a device does,
 * so a captured frame's pixels can be read.
 */
@Implements(Canvas::class)
class PixelFillingCanvas : ShadowLegacyCanvas() {
    /**
     * This is null when the canvas has no bitmap, and then the overrides only do the legacy
     * drawing.
     */
    private val target: Bitmap? get() = ReflectionHelpers.getField(this, "targetBitmap")

    @Implementation
    override fun drawColor(color: Int) {
        super.drawColor(color)
        // eraseColor ignores any clip, so the whole bitmap takes the colour.
        target?.eraseColor(color)
    }

    @Implementation
    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) {
        super.drawBitmap(bitmap, src, dst, paint)
        val to = target ?: return
        val from = src ?: Rect(0, 0, bitmap.width, bitmap.height)
        // Reads every source pixel once, row by row, with a stride of the bitmap's width.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val w = dst.width()
        // Output pixel i sits at row i / w and column i % w. Each coordinate is scaled into src
        // with integer division. For example, a 4-wide source drawn 2 wide reads columns 0 and 2.
        val out = IntArray(w * dst.height()) { i ->
            pixels[(from.top + i / w * from.height() / dst.height()) * bitmap.width + from.left + i % w * from.width() / w]
        }
        // dst has to lie inside the target bitmap, since setPixels throws on anything outside it.
        to.setPixels(out, 0, w, dst.left, dst.top, w, dst.height())
    }

    @Implementation
    protected fun drawRect(rect: RectF, paint: Paint) {
        // Also runs the four-edge drawRect, which the legacy canvas already records.
        drawRect(rect.left, rect.top, rect.right, rect.bottom, paint)
        val to = target ?: return
        // Edges are truncated toward zero, so 10.7 becomes 10.
        val r = Rect(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
        // intersect clips the rect to the bitmap, so a rect wholly outside it writes nothing.
        // Pixels are replaced with the paint colour, not blended.
        if (r.intersect(0, 0, to.width, to.height)) to.setPixels(IntArray(r.width() * r.height()) { paint.color }, 0, r.width(), r.left, r.top, r.width(), r.height())
    }
}
