package com.uxcam.screenaction.models

import android.view.View
import java.lang.ref.WeakReference

/** A composable hidden from recordings: its host view and its bounds inside it, plus the host's offset on screen, and its id. */
class OccludeComposable(
    @JvmField val view: WeakReference<View>,
    @JvmField val x: Float,
    @JvmField val y: Float,
    @JvmField val right: Float,
    @JvmField val bottom: Float,
    @JvmField val parentX: Float,
    @JvmField val parentY: Float,
    @JvmField val identifier: Any
)
