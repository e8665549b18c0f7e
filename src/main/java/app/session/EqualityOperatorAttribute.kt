package app.session

/** Attribute group for equality comparisons. */
object EqualityOperatorAttribute : OperatorGroup(
    3,
    setOf(
        ComparisonOperator.EQUALS,
        ComparisonOperator.NOT_EQUALS
    )
)
