package app.rules

/**
 * The rules held by the registry at one moment; replaced whole on every change. [rules] are those
 * of the API and the dashboard (reset when the dashboard's set is applied), [configRules] those of
 * the start configuration.
 */
data class RuleState(val rules: List<OcclusionRule>, val configRules: List<OcclusionRule> = emptyList())
