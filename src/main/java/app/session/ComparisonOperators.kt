/*
 * Defines an OperatorGroup subtype and one shared instance, COMPARISON_OPERATORS, which puts the
 * seven comparison operators, EQUALS through BETWEEN, under type 2 and is exposed to Java as a
 * static field.
 */
package app.session

class ComparisonOperators(type: Int, operators: Set<ComparisonOperator>) : OperatorGroup(
    type, operators
) {
    companion object {
        @JvmField
        val COMPARISON_OPERATORS: ComparisonOperators = ComparisonOperators(
            2, setOf(
                ComparisonOperator.EQUALS,
                ComparisonOperator.NOT_EQUALS,
                ComparisonOperator.GT,
                ComparisonOperator.GTEQ,
                ComparisonOperator.LT,
                ComparisonOperator.LTEQ,
                ComparisonOperator.BETWEEN
            )
        )
    }
}
