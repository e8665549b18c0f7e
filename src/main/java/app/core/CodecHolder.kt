/*
 * One class fills several roles, chosen by the constructor used. Each secondary constructor sets
 * kind and stores its arguments in the generic slots, in order. It also filters log levels by
 * ordinal. Its companion blurs a bitmap with a backend, shrinking it first when the radius is past
 * the backend's limit.
 */
package app.core

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import blur.BlurBackend
import blur.BlurResult
import kotlin.math.roundToInt

/**
 * A merged holder whose [kind] selects its role; the Flutter channel keeps its codec owner in
 * [owner]. Its companion holds the host platform name.
 */
class CodecHolder(@JvmField val kind: Int) : LogLevelProvider {

    /** The object this holder serves (the method codec owner for the channel reply). */
    @JvmField
    var owner: Any? = null

    /**
     * These slots are untyped; what they hold depends on kind (1, 2, 3 or 11 from the constructors
     * below), and readers cast them.
     */
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null
    @JvmField var fourth: Any? = null
    @JvmField var fifth: Any? = null

    /** The timeline holder of AppComponent.getCodecHolder: session repository, fragment tracker, config, time generator, encode state. */
    constructor(repository: Any?, fragmentTracker: Any?, configRepository: Any?, timeGenerator: Any?, encodeState: Any?) : this(1) {
        first = repository; second = fragmentTracker; third = configRepository; fourth = timeGenerator; fifth = encodeState
    }

    /** The instant repository of the timeline controller: time repository, upload parameters, entries. */
    constructor(timeRepository: Any?, uploadParams: Any?, entries: Any?) : this(2) {
        first = timeRepository; second = uploadParams; third = entries
    }

    /** The video-config builder of a session start: the context's display and the encoder selector. */
    constructor(context: android.content.Context, encoderSelector: EncoderSelector) : this(3) {
        first = context; second = encoderSelector
    }

    /** The upload policy of a file uploader: its file store and network probe. */
    constructor(fileStore: Any?, networkProbe: Any?) : this(11) {
        first = fileStore; second = networkProbe
    }

    /** Lowest log level written (ordinal of Verbose.LogLevel) when this holder filters a debug log. */
    @JvmField var minLevel: Int = 0

    /**
     * A level passes when its ordinal is at least minLevel; with the default 0 every level passes,
     * and minLevel 2 rejects ordinals 0 and 1.
     */
    fun isLoggable(level: com.uxcam.screenaction.log.Verbose.LogLevel): Boolean = level.ordinal >= minLevel

    override fun isEnabled(level: com.uxcam.screenaction.log.Verbose.LogLevel): Boolean = isLoggable(level)

    companion object {
        /**
         * Blurs [bitmap] in place with [backend]. A radius above the backend's maxRadius is reached by
         * blurring a copy scaled down by maxRadius / radius at maxRadius, drawn back scaled up.
         */
        @JvmStatic
        fun scaleBitmapWithFallback(activity: Activity, bitmap: Bitmap, radius: Float, backend: BlurBackend): BlurResult {
            val maxRadius = backend.maxRadius()
            // Within the limit, the backend blurs the bitmap directly at the full radius and the
            // scale is 1.
            if (radius <= maxRadius) return BlurResult(backend.apply(activity, bitmap, radius), backend.name(), 1f)
            // For example, radius 50 with maxRadius 25 gives scale 0.5, so a 1080x1920 bitmap is
            // blurred as a 540x960 copy at radius 25, which spans about 50 px once drawn back.
            val scale = maxRadius / radius
            // Each side is at least 1 px, since Bitmap.createBitmap rejects a zero size when the
            // scale is tiny.
            val small = Bitmap.createBitmap(
                maxOf(1, (bitmap.width * scale).roundToInt()), maxOf(1, (bitmap.height * scale).roundToInt()), Bitmap.Config.ARGB_8888
            )
            // Bitmap filtering smooths both the downscale and the upscale instead of repeating
            // pixels.
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            Canvas(small).drawBitmap(bitmap, null, Rect(0, 0, small.width, small.height), paint)
            val applied = backend.apply(activity, small, maxRadius)
            // The blurred copy is drawn over the original only when the backend reports success;
            // otherwise bitmap is left as it was.
            if (applied) Canvas(bitmap).drawBitmap(small, null, Rect(0, 0, bitmap.width, bitmap.height), paint)
            // The copy is recycled either way, and the returned scale tells the caller the blur
            // ran at reduced size.
            small.recycle()
            return BlurResult(applied, backend.name(), scale)
        }

        /**
         * The cross-platform framework the SDK runs under ("flutter", "xamarin"...), set by the
         * framework's plugin; empty for a native app.
         */
        @JvmField
        @Volatile
        var platform: String = ""
    }
}
