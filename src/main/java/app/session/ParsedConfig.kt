package app.session

/**
 * Result of parsing a configuration.
 *
 * Contains the accepted criteria and a count of criteria that were skipped.
 *
 * @param criteria List of successfully parsed criteria objects (loose-typed)
 * @param skippedCount Number of criteria entries that were skipped during parsing
 */
data class ParsedConfig(val criteria: List<*>, val skippedCount: Int)
