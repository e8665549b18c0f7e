package app.rules

/** The rules held by the registry at one moment; replaced whole on every change. */
data class RuleState(val rules: List<OcclusionRule>)
