/*
 * A parse result that wraps one parsed criterion and also serves as a session event.
 */
package app.session

data class CriterionSuccess(val criterion: Criterion) : SessionEvent(), FilterParser.ParseResult {
    override fun toString(): String = "Success(criterion=$criterion)"
}
