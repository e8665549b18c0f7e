package app.overlay

import android.view.ViewGroup
import app.buffer.BoundedBuffer
import app.state.ActivityCountingBackgroundObserver
import app.state.InstanceManagerHolder
import app.telemetry.Telemetry

/**
 * The marker-based overlay pipeline: one [BoundsOverlay] per decor view, the slot buffer, the
 * shared WebView cache (null unless the new WebView pipeline is on) and the check whether any
 * occlusion content exists.
 */
class OverlayPipeline(
    @JvmField val stateSource: InstanceManagerHolder,
    @JvmField val buffer: BoundedBuffer,
    @JvmField val webViewCache: ActivityCountingBackgroundObserver?,
    @JvmField val telemetry: Telemetry,
    @JvmField val hasContent: () -> Boolean
) {
    /** Overlays by decor view; also the lock for attaching and detaching them. */
    @JvmField
    val overlays: MutableMap<ViewGroup, BoundsOverlay> = java.util.WeakHashMap()
}
