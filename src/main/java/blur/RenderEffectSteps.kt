/*
 * Splits a GPU blur into small wrappers around framework graphics calls, so the caller can run the
 * steps in order; two of the steps do nothing.
 */
package blur

import android.graphics.Bitmap
import android.graphics.HardwareRenderer
import android.graphics.PixelFormat
import android.graphics.RecordingCanvas
import android.graphics.RenderNode
import android.hardware.HardwareBuffer
import android.media.ImageReader

// The steps of the RenderEffect blur (BlurBackends mode 1): a render node holding the bitmap is
// drawn by a HardwareRenderer into an ImageReader surface, whose image is read back as a bitmap.

/** One-image reader whose buffers the GPU both draws into and samples from. */
internal fun createImageReader(width: Int, height: Int): ImageReader =
    ImageReader.newInstance(
        width, height, PixelFormat.RGBA_8888, 1,
        HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE or HardwareBuffer.USAGE_GPU_COLOR_OUTPUT
    )

/** Comes before the render node is built; there is nothing to set up beforehand. */
internal fun prepareRendering() {
}

/**
 * The name only labels the node for debugging.
 */
internal fun createRenderNode(): RenderNode = RenderNode("RenderEffectBlur")

/**
 * The node covers the whole bitmap from the origin, so the full image is recorded.
 */
internal fun setNodeSize(node: RenderNode, width: Int, height: Int) {
    node.setPosition(0, 0, width, height)
}

internal fun drawBitmapToCanvas(canvas: RecordingCanvas, bitmap: Bitmap) {
    canvas.drawBitmap(bitmap, 0f, 0f, null)
}

/** Comes before the renderer is built; there is nothing to sync beforehand. */
internal fun syncRenderer() {
}

internal fun createRenderer(): HardwareRenderer = HardwareRenderer()

/** The frame request waits until the frame reaches the reader's surface. */
internal fun wrapRequest(request: HardwareRenderer.FrameRenderRequest): HardwareRenderer.FrameRenderRequest =
    request.setWaitForPresent(true)

/**
 * Returns the renderer's sync result code, which the caller can check for a failed frame.
 */
internal fun drawFrame(request: HardwareRenderer.FrameRenderRequest): Int = request.syncAndDraw()

/**
 * Gives a hardware-backed bitmap, which can't be edited in place; the result may be null if
 * wrapping fails.
 */
internal fun wrapHardwareBuffer(buffer: HardwareBuffer): Bitmap? = Bitmap.wrapHardwareBuffer(buffer, null)
