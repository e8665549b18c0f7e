package app.session

/** Results of parsing the server's filter rules (SessionDataHelper.parseFilters). */
object FilterParser {

    /** One parsed entry: a criterion (CriterionSuccess) or the reason it was skipped (SkippedReason). */
    sealed interface ParseResult
}
