package app.session

/**
 * Result of a filter check: whether it passed and the reasons it failed.
 */
internal data class FilterResult(
    val passed: Boolean,
    val failureReasons: List<FailureReason>,
    val debugMetadata: Map<String, String> = emptyMap()
)
