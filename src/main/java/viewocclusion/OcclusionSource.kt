package viewocclusion

import android.view.View

/** A view registered for occlusion, with its origin and whether gestures on it are left untracked. */
class OcclusionSource(
    @JvmField val type: OcclusionOrigin,
    @JvmField val view: View?,
    @JvmField val stopTrackingGestures: Boolean
)
