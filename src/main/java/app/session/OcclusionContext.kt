package app.session

import android.app.Activity
import java.lang.ref.WeakReference
import model.ViewRootData as ViewRootEntry

/** Occlusion context: the activity, its view roots, and the scaling factor. */
data class OcclusionContext(
    val activityRef: WeakReference<Activity?>,
    val viewRoots: List<ViewRootEntry>,
    val scalingFactor: Float = 1.0f
)
