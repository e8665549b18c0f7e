/*
 * Blurs a Bitmap in place using one of three strategies, chosen by an integer mode. Mode 0 runs
 * RenderScript's intrinsic blur below Android S. Mode 1 draws the bitmap through a RenderEffect
 * blur into an ImageReader at S and above. Every other mode runs a two-pass stack blur on the CPU.
 * isAvailable, maxRadius, name and apply all switch on the same mode value, and apply returns
 * false instead of throwing when a GPU path cannot run or fails. The companion holds the three
 * shared instances and the RenderScript helper that mode 0 calls.
 */
package blur

import render.RenderEffects
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.HardwareRenderer
import android.media.ImageReader
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Log
import kotlin.math.roundToInt

/**
 * The mode value picks the behaviour in every override: 0 and 1 select the two GPU paths, and any
 * other value acts as the CPU backend.
 */
class BlurBackends(val mode: Int) :
    BlurBackend {

    companion object {
        @JvmField
        val GPU: BlurBackends = BlurBackends(0)
        @JvmField
        val RENDER_EFFECT: BlurBackends = BlurBackends(1)
        @JvmField
        val CPU: BlurBackends = BlurBackends(2)

        /**
         * Blurs the bitmap in place. Its pixels are copied into an input allocation, the intrinsic
         * writes the blurred result into an output allocation of the same type, and copyTo puts
         * that result back into the same bitmap. The radius must suit ScriptIntrinsicBlur, which
         * accepts values above 0 up to 25.
         */
        @JvmStatic
        fun renderScriptBlur(context: Context, bitmap: Bitmap, radius: Float) {
            // These are declared nullable outside the try so that finally can destroy whatever was
            // created before any step threw.
            var rs: RenderScript? = null
            var input: Allocation? = null
            var output: Allocation? = null
            var blur: ScriptIntrinsicBlur? = null
            try {
                rs = RenderScript.create(context)
                input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1)
                output = Allocation.createTyped(rs, input.type)
                blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
                blur.setRadius(radius)
                blur.setInput(input)
                blur.forEach(output)
                output.copyTo(bitmap)
            } finally {
                blur?.destroy()
                input?.destroy()
                output?.destroy()
                rs?.destroy()
            }
        }
    }

    /**
     * GPU and RenderEffect split at Android S, so at most one of them reports available on a given
     * device, while CPU is always available.
     */
    override fun isAvailable(): Boolean = when (mode) {
        0 -> Build.VERSION.SDK_INT < Build.VERSION_CODES.S
        1 -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        else -> true
    }

    /**
     * These limits are reported to callers; apply clamps the radius only in mode 0.
     */
    override fun maxRadius(): Float = when (mode) {
        0 -> 25f
        1 -> Float.POSITIVE_INFINITY
        else -> 25f
    }

    override fun apply(context: Context, bitmap: Bitmap, radius: Float): Boolean = when (mode) {
        0 -> {
            var applied = false
            // Clamping keeps the radius at or below the intrinsic's limit of 25. A radius that
            // clamps to 0 is still rejected by ScriptIntrinsicBlur, throws, and ends up as false
            // through the catch below.
            val clamped = radius.coerceIn(0f, 25f)
            // At S and above, RenderScript is not tried, and the mode returns false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                try {
                    renderScriptBlur(context, bitmap, clamped)
                    applied = true
                } catch (unexpected: Exception) {
                    Log.w("GPUBlur", "RenderScript blur failed, falling back to CPU blur", unexpected)
                }
            }
            applied
        }
        1 -> {
            var applied = false
            // A radius of 0 or less, or an empty bitmap, returns false before any reader or
            // renderer is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !(radius <= 0f)) {
                val w = bitmap.width
                val h = bitmap.height
                if (w > 0 && h > 0) {
                    var reader: ImageReader? = null
                    var renderer: HardwareRenderer? = null
                    try {
                        // Order matters here. The reader exists before its surface is handed to
                        // the renderer, the node's content is recorded before the blur effect is
                        // attached, and the frame is drawn before the latest image is read back.
                        reader = createImageReader(w, h)
                        prepareRendering()
                        val node = createRenderNode()
                        setNodeSize(node, w, h)
                        val canvas = node.beginRecording()
                        drawBitmapToCanvas(canvas, bitmap)
                        node.endRecording()
                        val effect = RenderEffects.createBlurEffect(radius, radius)
                        RenderEffects.setRenderEffect(node, effect)
                        syncRenderer()
                        renderer = createRenderer()
                        renderer.setContentRoot(node)
                        renderer.setSurface(reader.surface)
                        val request = wrapRequest(renderer.createRenderRequest())
                        drawFrame(request)
                        // If no image has arrived after the frame, the null branch logs and leaves
                        // applied false.
                        val image = reader.acquireLatestImage()
                        // Each branch closes what it has acquired so far, and only the full path
                        // sets applied.
                        if (image != null) {
                            val buffer = image.hardwareBuffer
                            if (buffer != null) {
                                val hwBitmap = wrapHardwareBuffer(buffer)
                                if (hwBitmap != null) {
                                    // The wrapped buffer is copied to an ARGB_8888 bitmap, and
                                    // that copy is drawn into a Canvas backed by the caller's
                                    // bitmap, so the result ends up in the caller's bitmap.
                                    val software = hwBitmap.copy(Bitmap.Config.ARGB_8888, false)
                                    val resultCanvas = Canvas(bitmap)
                                    // Drawing at the origin with no Paint composites the blurred
                                    // frame over the bitmap's existing pixels.
                                    resultCanvas.drawBitmap(software, 0f, 0f, null)
                                    software.recycle()
                                    hwBitmap.recycle()
                                    buffer.close()
                                    image.close()
                                    applied = true
                                } else {
                                    buffer.close()
                                    image.close()
                                    Log.w("RenderEffectBlur", "wrapHardwareBuffer returned null")
                                }
                            } else {
                                image.close()
                                Log.w("RenderEffectBlur", "hardwareBuffer was null")
                            }
                        } else {
                            Log.w("RenderEffectBlur", "acquireLatestImage returned null")
                        }
                    } catch (unexpected: Exception) {
                        Log.w("RenderEffectBlur", "RenderEffect blur failed", unexpected)
                    } finally {
                        // The renderer and reader are released whether or not the frame succeeded.
                        renderer?.destroy()
                        reader?.close()
                    }
                }
            }
            applied
        }
        else -> {
            // Stack blur: a horizontal pass fills r/g/b, a vertical pass writes back into pixels, keeping alpha.
            val rawRadius = radius.roundToInt()
            // Rounding and then raising to 1 means a small or zero radius still blurs with radius
            // 1; for example, 0.4 rounds to 0 and becomes 1.
            val safeRadius = if (rawRadius < 1) 1 else rawRadius
            if (safeRadius >= 1) {
                val w = bitmap.width
                val h = bitmap.height
                // Pixels are read once as ARGB ints. The horizontal pass stores its per-channel
                // results in r, g and b, and only the vertical pass writes back into pixels.
                val pixels = IntArray(w * h)
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
                val wm = w - 1
                val hm = h - 1
                // div is the window width; radius 2 gives 5 taps.
                val div = safeRadius + safeRadius + 1
                val r = IntArray(w * h)
                val g = IntArray(w * h)
                val b = IntArray(w * h)
                val vmin = IntArray(Math.max(w, h))
                // divSum equals radius+1, and dv=(radius+1)^2 is the total triangular weight; for
                // radius 2, the weights 1,2,3,2,1 sum to 9.
                val divSum = div + 1 shr 1
                val dv = divSum * divSum
                // Lookup table dividing a weighted sum by the total weight.
                val temp = IntArray(256 * dv)
                // With dv=9 the table has 2304 entries, and the largest possible weighted sum,
                // 255*9=2295, indexes it and yields 255.
                for (i in 0 until 256 * dv) {
                    temp[i] = i / dv
                }
                // stack is a ring of div slots holding the RGB of each pixel currently in the
                // window, and stackpointer marks the centre slot.
                val stack = Array(div) { IntArray(3) }
                val rp1 = safeRadius + 1
                // k is the start index of the current row, and yi is the running output index
                // across all rows.
                var k = 0
                var j = 0
                var yi = 0
                while (j < h) {
                    var rsum = 0
                    var gsum = 0
                    var bsum = 0
                    var rinsum = 0
                    var ginsum = 0
                    var binsum = 0
                    var routsum = 0
                    var goutsum = 0
                    var boutsum = 0
                    // Primes the window. Taps left of the edge are clamped to column 0 and taps
                    // right of it to the last column, each weighted rp1-|i|. The out sums collect
                    // the centre and left half, and the in sums collect the right half.
                    var i = -safeRadius
                    while (i <= safeRadius) {
                        val p = pixels[yi + Math.min(wm, Math.max(i, 0))]
                        val sir = stack[i + safeRadius]
                        sir[0] = (p and 0xff0000) shr 16
                        sir[1] = (p and 0xff00) shr 8
                        sir[2] = p and 0xff
                        val rbs = rp1 - Math.abs(i)
                        rsum += sir[0] * rbs
                        gsum += sir[1] * rbs
                        bsum += sir[2] * rbs
                        if (i > 0) {
                            rinsum += sir[0]
                            ginsum += sir[1]
                            binsum += sir[2]
                        } else {
                            routsum += sir[0]
                            goutsum += sir[1]
                            boutsum += sir[2]
                        }
                        i++
                    }
                    // For each pixel: emit the averaged sum, lower the left half's weight by
                    // subtracting outsum, and replace the oldest ring slot with the pixel radius+1
                    // to the right (clamped). That pixel is added to insum and insum to the sum,
                    // and then the new centre moves from insum to outsum.
                    var stackpointer = safeRadius
                    var x = 0
                    while (x < w) {
                        r[yi] = temp[rsum]
                        g[yi] = temp[gsum]
                        b[yi] = temp[bsum]
                        rsum -= routsum
                        gsum -= goutsum
                        bsum -= boutsum
                        // Adding div keeps the index non-negative before the modulo; this slot is
                        // the one leaving the window.
                        val stackstart = stackpointer - safeRadius + div
                        val sir2 = stack[stackstart % div]
                        routsum -= sir2[0]
                        goutsum -= sir2[1]
                        boutsum -= sir2[2]
                        // The clamped source column depends only on x, so it is computed on the
                        // first row and reused by every later row.
                        if (j == 0) {
                            vmin[x] = Math.min(x + safeRadius + 1, wm)
                        }
                        val p2 = pixels[k + vmin[x]]
                        sir2[0] = (p2 and 0xff0000) shr 16
                        sir2[1] = (p2 and 0xff00) shr 8
                        sir2[2] = p2 and 0xff
                        rinsum += sir2[0]
                        ginsum += sir2[1]
                        binsum += sir2[2]
                        rsum += rinsum
                        gsum += ginsum
                        bsum += binsum
                        stackpointer = (stackpointer + 1) % div
                        val sir3 = stack[stackpointer % div]
                        routsum += sir3[0]
                        goutsum += sir3[1]
                        boutsum += sir3[2]
                        rinsum -= sir3[0]
                        ginsum -= sir3[1]
                        binsum -= sir3[2]
                        x++
                        yi++
                    }
                    k += w
                    j++
                }
                // The vertical pass reads the horizontal results column by column, uses the same
                // ring mechanics, and writes each blurred pixel back into pixels.
                var ii = 0
                while (ii < w) {
                    // iv starts radius rows above the top, and Math.max(0, iv) clamps those taps
                    // to row 0.
                    var iv = -safeRadius * w
                    var rsum = 0
                    var gsum = 0
                    var bsum = 0
                    var rinsum = 0
                    var ginsum = 0
                    var binsum = 0
                    var routsum = 0
                    var goutsum = 0
                    var boutsum = 0
                    var i = -safeRadius
                    while (i <= safeRadius) {
                        val p = Math.max(0, iv) + ii
                        val sir = stack[i + safeRadius]
                        sir[0] = r[p]
                        sir[1] = g[p]
                        sir[2] = b[p]
                        val rbs = rp1 - Math.abs(i)
                        rsum += r[p] * rbs
                        gsum += g[p] * rbs
                        bsum += b[p] * rbs
                        if (i > 0) {
                            rinsum += sir[0]
                            ginsum += sir[1]
                            binsum += sir[2]
                        } else {
                            routsum += sir[0]
                            goutsum += sir[1]
                            boutsum += sir[2]
                        }
                        // Once the tap index reaches hm, iv stops advancing, so taps past the last
                        // row keep reading row hm. For a 2-row image with radius 2, the taps read
                        // rows 0,0,0,1,1.
                        if (i < hm) {
                            iv += w
                        }
                        i++
                    }
                    var iOut = ii
                    var stackpointer = safeRadius
                    var y = 0
                    while (y < h) {
                        // -0x1000000 is the 0xFF000000 mask. ANDed with the old pixel it keeps
                        // only the alpha byte, and the three looked-up channels are then ORed into
                        // place.
                        pixels[iOut] = -0x1000000 and pixels[iOut] or (temp[rsum] shl 16) or (temp[gsum] shl 8) or temp[bsum]
                        rsum -= routsum
                        gsum -= goutsum
                        bsum -= boutsum
                        val stackstart = stackpointer - safeRadius + div
                        val sir2 = stack[stackstart % div]
                        routsum -= sir2[0]
                        goutsum -= sir2[1]
                        boutsum -= sir2[2]
                        // vmin is shared with the horizontal pass. The first column overwrites it
                        // with row offsets, already multiplied by w, before any later column reads
                        // it.
                        if (ii == 0) {
                            vmin[y] = Math.min(y + rp1, hm) * w
                        }
                        val p2 = ii + vmin[y]
                        sir2[0] = r[p2]
                        sir2[1] = g[p2]
                        sir2[2] = b[p2]
                        rinsum += sir2[0]
                        ginsum += sir2[1]
                        binsum += sir2[2]
                        rsum += rinsum
                        gsum += ginsum
                        bsum += binsum
                        stackpointer = (stackpointer + 1) % div
                        val sir3 = stack[stackpointer]
                        routsum += sir3[0]
                        goutsum += sir3[1]
                        boutsum += sir3[2]
                        rinsum -= sir3[0]
                        ginsum -= sir3[1]
                        binsum -= sir3[2]
                        iOut += w
                        y++
                    }
                    ii++
                }
                // The whole blurred array is written back in one call, which makes the blur in
                // place.
                bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            }
            // This mode always reports success.
            true
        }
    }

    /**
     * Any mode other than 0 or 1 is named CPU, matching isAvailable and maxRadius.
     */
    override fun name(): String = when (mode) {
        0 -> "GPU"
        1 -> "RenderEffect"
        else -> "CPU"
    }
}
