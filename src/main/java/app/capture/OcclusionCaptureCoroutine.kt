/*
 * Draws every occlusion layer onto a captured frame before it is kept. Screen names come from the
 * tracker's current view source, falling back to the activity holder, and select at most one
 * screen-wide occlusion. An overlay result is applied alone and returned at once. Otherwise the
 * view, sensitive-region, rect, cached, Compose and optional WebView layers are drawn, then the
 * screen-wide occlusion, a secure-window fill and the keyboard pass, all on one canvas over the
 * frame's bitmap.
 */
package app.capture

import android.graphics.Canvas
import android.graphics.Color
import android.view.WindowManager
import com.uxcam.screenshot.model.UXCamOverlay
import app.core.ActivityTracker
import app.session.GestureUtils
import kotlin.time.TimeSource
import screen.occlusion.OcclusionRenderer

/**
 * Draws all occlusion layers onto the bitmap of [capture]. Once the frame is chosen,
 * any failure returns that frame as it is.
 */
class OcclusionCaptureCoroutine(
    private val viewContext: ActivityHolder,
    private val processor: OcclusionRenderer,
    private val capture: CapturedFrame,
    private val snapshot: OcclusionSnapshot?
) {
    suspend fun run(): CapturedFrame {
        val activityTitle = viewContext.occlusionScreenName
            ?: viewContext.activity.javaClass.simpleName

        // Creates the tracker if needed; any failure leaves viewSource null, so the holder's names
        // are used instead.
        val viewSource = try {
            if (ActivityTracker.instance == null) {
                ActivityTracker.instance = ActivityTracker()
            }
            ActivityTracker.instance!!.holder.currentViewSource()
        } catch (e: Exception) {
            null
        }

        val primaryForLookup = processor.firstNonBlank(
            viewSource?.primaryName, viewContext.screenTagName
        )
        val secondaryForLookup = processor.firstNonBlank(
            viewSource?.secondaryName, viewContext.previousScreenName
        )

        // Order is primary, activity title, secondary, each dropped if blank or equal to an
        // earlier one: primary Home, title Home, secondary Cart gives [Home, Cart].
        val lookupNames = listOfNotNull(
            primaryForLookup?.takeIf { it.isNotBlank() },
            activityTitle.takeIf { it.isNotBlank() && it != primaryForLookup },
            secondaryForLookup?.takeIf {
                it.isNotBlank() && it != primaryForLookup && it != activityTitle
            }
        )
        val groupName = viewSource?.groupName?.takeIf { it.isNotBlank() }
        // The group name is tried last, and distinct drops it if it repeats a lookup name.
        val allClassNames = (lookupNames + listOfNotNull(groupName)).distinct()

        // Timing starts after name resolution, so the reported delay covers only the drawing.
        val timer = TimeSource.Monotonic.markNow()
        var frame = capture

        return try {
            var frameSnapshot = frame.occlusionSnapshot
            val bitmap = frame.bitmap
            // A snapshot taken in the other orientation does not fit the captured bitmap.
            val orientationChanged = frameSnapshot != null &&
                    frameSnapshot.contentWidth > 0f && frameSnapshot.contentHeight > 0f &&
                    (frameSnapshot.contentWidth > frameSnapshot.contentHeight) !=
                    (bitmap.width > bitmap.height)
            // For example, a 1080x1920 snapshot over a 1920x1080 bitmap drops the snapshot, so the
            // WebView pass gets null; a zero content size never counts as a change.
            if (orientationChanged) {
                frame = frame.copy(occlusionSnapshot = null)
                frameSnapshot = null
            }

            // The canvas writes into the frame's bitmap, so each layer changes it in place.
            val canvas = Canvas(frame.bitmap)

            // A lookup that throws counts as no result, and the next name is tried.
            val classOcclusion = allClassNames.firstNotNullOfOrNull { className ->
                try {
                    GestureUtils.occlusionForScreen(className)
                } catch (e: Exception) {
                    null
                }
            }

            if (classOcclusion != null && classOcclusion is UXCamOverlay) {
                processor.applyOcclusion(canvas, frame.bitmap, classOcclusion, viewContext.activity)
                return processor.withDelayedMetadata(frame, timer.elapsedNow().inWholeMilliseconds)
            }

            processor.drawViewBasedOcclusions(canvas, viewContext, frame, snapshot)

            val activeRectGroup = try {
                if (ActivityTracker.instance == null) {
                    ActivityTracker.instance = ActivityTracker()
                }
                ActivityTracker.instance!!.holder.currentViewSource().rectGroup
            } catch (e: Exception) {
                null
            }

            if (activeRectGroup != null) {
                processor.drawSensitiveRegions(canvas, viewContext, frame, activeRectGroup)
            }

            processor.drawRectOcclusions(canvas, viewContext, frame)
            processor.drawCachedRects(canvas, viewContext, frame)
            val composeRects = snapshot?.composeRects?.takeIf { it.isNotEmpty() }
            processor.drawComposableOcclusions(canvas, viewContext, frame, composeRects)

            if (FeatureFlags.isFlagEnabled("webview_occlusion_new_pipeline_enabled")) {
                processor.drawWebViewOcclusions(canvas, viewContext, frame, frameSnapshot)
            }

            // Reached only for a non-overlay result, which is drawn over the per-view layers.
            if (classOcclusion != null) {
                processor.applyOcclusion(canvas, frame.bitmap, classOcclusion, viewContext.activity)
            }

            try {
                val window = viewContext.activity.window
                val secureFlags = WindowManager.LayoutParams.FLAG_SECURE
                // A FLAG_SECURE window is filled black over all earlier layers; a failure to read
                // the window is ignored.
                if (window.attributes.flags and secureFlags != 0) {
                    canvas.drawColor(Color.BLACK)
                }
            } catch (e: Exception) {
            }

            if (processor.getOcclusionConfig().enableKeyboardOverlay) {
                processor.captureAndDrawRects(canvas, viewContext, frame)
            }

            processor.withDelayedMetadata(frame, timer.elapsedNow().inWholeMilliseconds)
        } catch (e: Exception) {
            frame
        }
    }
}
