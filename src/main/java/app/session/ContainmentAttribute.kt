package app.session

/** Screens containment attribute supporting containment operators. */
object ContainmentAttribute : OperatorGroup(
    5,
    setOf(
        ComparisonOperator.CONTAINS,
        ComparisonOperator.NOT_CONTAINS
    )
)
