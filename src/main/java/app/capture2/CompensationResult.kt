package app.capture2

import app.capture.OcclusionSnapshot

data class CompensationResult(
    val snapshot: OcclusionSnapshot?,
    val maxDeltaMagnitude: Float,
    val requiresRecapture: Boolean
)
