/*
 * Has an instance part and a static part. The instance part holds the encoding state, a
 * SurfaceView search and helpers that log occlusion steps; the static part carries every log. The
 * helpers and the failure recorders format a line and pass it to the private log, which tags it
 * OCCLUSION at DEBUG or RECORDING at WARNING, and drops it when verbose logging is off. logEvent
 * and logError only forward to SdkEventLogger.
 */
package app.telemetry

import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import com.uxcam.screenaction.log.Verbose

/**
 * Capture telemetry: a merged holder whose [kind] selects its role, with the static recorder of
 * capture failures and occlusion traces, written to the SDK log.
 */
open class Telemetry(@JvmField val kind: Int) {

    /** The last video encoding outcome. */
    class EncodingState {
        @JvmField @Volatile var lastError: String? = null
        /**
         * Volatile, so a state written on one thread is seen by readers on another; the state
         * starts as success with no error.
         */
        @JvmField @Volatile var encodingOk: Boolean = true
    }

    @JvmField
    val state = EncodingState()

    /** The visible SurfaceViews under [view], in drawing order. */
    fun findSurfaceViews(view: View): List<SurfaceView> {
        val out = ArrayList<SurfaceView>()
        fun walk(v: View) {
            // A hidden view hides its whole subtree, and a SurfaceView's own children are not
            // searched; children are visited in index order.
            if (v.visibility != View.VISIBLE) return
            if (v is SurfaceView) { out.add(v); return }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    // Kind 6 (the occlusion renderer's logger): one line per occlusion step.

    fun log(step: String, detail: String) = track(step, detail)

    fun keyboardSkipped(reason: String) = track("keyboard", "skipped reason=$reason")

    fun keyboardMasked(count: Int, source: String) = track("keyboard", "masked count=$count source=$source")

    fun keyboardFallback(error: Throwable) = track("keyboard", "fallback error=$error")

    fun webViewsMasked(count: Int) = track("webview", "masked count=$count")

    fun webViewsDrawn(count: Int) = track("webview", "drawn count=$count")

    companion object {
        private val shared = Telemetry(0)

        @JvmStatic
        fun getInstance(): Telemetry = shared

        @JvmStatic
        fun logEvent(name: String, params: Map<String, Any?>?) = app.core.SdkEventLogger.logEvent(name, params)

        @JvmStatic
        fun logError(name: String, params: Map<String, Any?>?) = app.core.SdkEventLogger.logErrorEvent(name, params)

        /** Records that the capture [method] failed with [error]. */
        @JvmStatic
        fun recordFailure(method: Any, error: Throwable) {
            log("Capture failed: method=$method, error=$error", Verbose.LogLevel.WARNING, Verbose.LogTag.RECORDING)
        }

        @JvmStatic
        fun report(method: Any, error: Throwable) = recordFailure(method, error)

        @JvmStatic
        fun reportCaptureFailure(method: Any, error: Throwable) = recordFailure(method, error)

        /** Records one occlusion step, such as "blur" with its radius and method. */
        @JvmStatic
        fun track(tag: String, message: String) {
            log("$tag: $message", Verbose.LogLevel.DEBUG, Verbose.LogTag.OCCLUSION)
        }

        private fun log(text: String, level: Verbose.LogLevel, tag: Verbose.LogTag) {
            // Callers have already built the text, so a log that is switched off still pays for
            // the string.
            if (!Verbose.verboseEnabled) return
            try {
                Verbose.logInternal(text, level, tag)
            } catch (e: Exception) {
                // A logging failure is printed rather than thrown back to the caller.
                e.printStackTrace()
            }
        }
    }
}
