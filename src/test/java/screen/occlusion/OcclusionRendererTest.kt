/*
 * Checks where the occlusion engine paints a masked rectangle on a captured frame for each capture
 * method. masked builds a one-window request for the test activity at the given bounds and lets
 * the engine draw onto a canvas over a fresh bitmap of the frame size. It then reads back the last
 * rectangle drawn from Robolectric's canvas shadow.
 */
package screen.occlusion

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.view.WindowManager
import app.capture.CapturedFrame
import app.capture.FrameCaptureRequest
import app.capture.FrameMetadata
import app.capture.OcclusionPreferences
import app.capture.PixelFillingCanvas
import app.capture.ResourceRequirements
import app.occlusion.OcclusionManager
import model.ViewRootData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas

/**
 * The canvas shadow configured here is what masked extracts as a ShadowLegacyCanvas.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PixelFillingCanvas::class])
class OcclusionRendererTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Where [rect] (screen pixels) is masked on a [width]x[height] frame that [method] captured from one window at [bounds]. */
    private fun masked(method: String, bounds: Rect, width: Int, height: Int, rect: Rect): RectF {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val request = FrameCaptureRequest(activity, listOf(ViewRootData(activity.window.decorView, bounds, WindowManager.LayoutParams())),
            1f, false, 35, emptyList(), ResourceRequirements(width, height), OcclusionPreferences(false, false), null, null, null, null, null, true)
        OcclusionManager.sharedInstance().occlusionEngine()
            .drawRectOcclusions(canvas, request, CapturedFrame(bitmap, 0L, FrameMetadata(method), listOf(rect)))
        // Each mask must be painted red; the rectangle is given in frame pixels.
        return Shadow.extract<ShadowLegacyCanvas>(canvas).lastDrawnRect.let { assertEquals(Color.RED, it.paint.color); it.rect }
    }

    @Test
    fun rectsLandWhereEachCaptureMethodDrewTheWindow() {
        // View.draw draws a 200x200 window on a 100x200 frame at one scale, 0.5 (LegacyWindowDrawer).
        assertEquals(RectF(0f, 0f, 100f, 50f), masked("LegacyDraw", Rect(0, 0, 200, 200), 100, 200, Rect(0, 0, 200, 100)))
        // PixelCopy stretches the window at (0,100) of 200x400 onto 100x100: from its origin, by 0.5 across and 0.25 down.
        assertEquals(RectF(0f, 50f, 100f, 100f), masked("PixelCopy", Rect(0, 100, 200, 500), 100, 100, Rect(0, 300, 200, 500)))
    }
}
