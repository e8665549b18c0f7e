/*
 * Tracks a decor view's size through a drawable that paints nothing. The pre-draw listener
 * compares the drawable's bounds with the decor view's size and calls setBounds when they differ.
 * onBoundsChange then copies the new bounds into the shared OverlayState. The buffer, callback,
 * delivery flag and counter are volatile, so a write on one thread is seen on others. release
 * clears them, and detach unhooks both the overlay and the listener.
 */
package app.overlay

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.buffer.BoundedBuffer
import app.session.StartCallback
import java.lang.ref.WeakReference

/**
 * A transparent drawable attached to a decor view's overlay. Before each draw it resizes itself to
 * the decor view, so [state] always holds the decor view's current bounds. It is also the view's
 * frame sink in the marker pipeline (RecordingController): where its frames go and whether they
 * are delivered.
 */
class BoundsOverlay(@JvmField val state: OverlayState) : Drawable() {
    @JvmField
    var decorViewRef: WeakReference<ViewGroup>? = null

    @Volatile var buffer: BoundedBuffer? = null
    @Volatile var onFrame: StartCallback? = null
    @Volatile var deliveryEnabled: Boolean = false
    @Volatile var frameCount: Int = 0

    /** Stops delivery and drops the buffer and callback. */
    fun release() {
        deliveryEnabled = false
        buffer = null
        onFrame = null
    }

    @JvmField
    val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        val decorView = decorViewRef?.get()
        // Only a size change resets the bounds, so an unchanged decor view triggers no
        // onBoundsChange. A collected decor view is skipped.
        if (decorView != null && (bounds.width() != decorView.width || bounds.height() != decorView.height)) {
            setBounds(0, 0, decorView.width, decorView.height)
        }
        // Returning true lets the pending draw go ahead.
        true
    }

    override fun onBoundsChange(bounds: android.graphics.Rect) {
        state.bounds.set(bounds)
    }

    /** Removes this overlay and its pre-draw listener from the decor view, if it is still alive. */
    fun detach() {
        // Does nothing once the decor view is collected or this overlay was already detached.
        val decorView = decorViewRef?.get() ?: return
        decorView.overlay.remove(this)
        // A ViewTreeObserver that is no longer alive throws on removal, hence the isAlive check.
        if (decorView.viewTreeObserver.isAlive) decorView.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        decorViewRef = null
    }

    override fun draw(canvas: Canvas) {}

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSPARENT
}
