package app.session

/** Interaction count attribute supporting full integer comparisons. */
object InteractionCountAttribute : OperatorGroup(
    1,
    setOf(
        ComparisonOperator.EQUALS,
        ComparisonOperator.NOT_EQUALS,
        ComparisonOperator.GT,
        ComparisonOperator.GTEQ,
        ComparisonOperator.LT,
        ComparisonOperator.LTEQ,
        ComparisonOperator.BETWEEN
    )
)
