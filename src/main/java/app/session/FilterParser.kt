package app.session

/** Results of parsing the server's filter rules (SessionDataHelper.parseFilters). */
object FilterParser {

    /** One parsed entry: a criterion (CriterionSuccess) or the reason it was skipped. */
    sealed interface ParseResult {
        data class SkippedReason(val reason: String) : ParseResult
    }

    /** The whole list: the entries skipped and the criteria parsed. */
    data class Parsed(val skipped: Int, val criteria: List<Criterion>)
}
