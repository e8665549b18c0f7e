/*
 * Groups a resolved name with two flags and a resolution effect.
 */
package app.session

import app.session.RecordingHelper as FileMerger

data class ResolvedName(
    val name: String,
    val isManual: Boolean,
    val isFragment: Boolean,
    val resolutionEffect: FileMerger,
)
