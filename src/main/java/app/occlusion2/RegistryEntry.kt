package app.occlusion2

import android.view.View
import viewocclusion.OcclusionOrigin as HashUtils

/**
 * Immutable, so changing blockGestures means building a new entry with copy().
 */
data class RegistryEntry(
    val view: View,
    val source: HashUtils,
    val blockGestures: Boolean, // tracks whether gestures should be blocked
)
