/*
 * Shared operator group under type 4 that holds only the contains and not-contains comparisons.
 */
package app.session

internal class ContainsFilters(
    type: Int,
    operators: Set<ComparisonOperator>,
) : OperatorGroup(type, operators) {
    companion object {
        val CONTAINS_FILTER = ContainsFilters(
            4,
            setOf(
                ComparisonOperator.CONTAINS,
                ComparisonOperator.NOT_CONTAINS,
            ),
        )
    }
}
