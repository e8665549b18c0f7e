package app.session

/** Criterion over a collection-based or numeric session attribute. */
class AttributeCriterion private constructor(
    private val attribute: OperatorGroup,
    private val operator: ComparisonOperator,
    private val expectedValues: Any
) : Criterion {

    /**
     * Creates a criterion that checks whether any expected values exist in the context.
     * 
     * This criterion is used for collection-based attributes like Events and Screens,
     * where we need to check if any of the specified values are present in the session.
     * 
     * @param attribute The attribute to check (must be ContainsFilters or ContainmentAttribute)
     * @param operator The comparison operator (must be CONTAINS or NOT_CONTAINS)
     * @param expectedValues The set of values to check against (must not be empty)
     * @throws IllegalArgumentException if validation fails
     */
    constructor(
        attribute: OperatorGroup,
        operator: ComparisonOperator,
        expectedValues: Set<String>
    ) : this(attribute, operator, expectedValues as Any) {
        // Validate that attribute supports String value types
        // Only ContainsFilters and ContainmentAttribute support String values
        if (attribute !is ContainsFilters && 
            attribute !is ContainmentAttribute) {
            // Thrown before the criterion is usable, so accepts() never sees a String set paired
            // with a numeric attribute group.
            throw IllegalArgumentException(
                "CollectionCriterion only supports Event and Screen attributes, got: $attribute"
            )
        }
        
        // Validate that operator supports String values
        if (operator !in setOf(
            ComparisonOperator.CONTAINS,
            ComparisonOperator.NOT_CONTAINS
        )) {
            // Only containment makes sense for a set of names; any other operator would make
            // accepts() fall through to false.
            throw IllegalArgumentException(
                "CollectionCriterion only supports CONTAINS and NOT_CONTAINS operators, got: $operator"
            )
        }
        
        // Validate that expectedValues is not empty
        if (expectedValues.isEmpty()) {
            // An empty set would make CONTAINS always false and NOT_CONTAINS always true, so it is
            // rejected up front.
            throw IllegalArgumentException(
                "Expected values cannot be empty for $operator operator"
            )
        }
    }
    
    /**
     * Creates a criterion that checks whether the context satisfies the expected integer values.
     * 
     * This criterion is used for numeric-based attributes like Duration and InteractionCount,
     * where we need to check if the session meets the specified integer comparison.
     * 
     * @param attribute The attribute to check (must be ComparisonOperators or InteractionCountAttribute)
     * @param operator The comparison operator (must be supported by the attribute group)
     * @param expectedValues The array of integer values to check against:
     *                      - For most operators: exactly 1 value
     *                      - For BETWEEN: exactly 2 values (range)
     * @throws IllegalArgumentException if validation fails
     */
    constructor(
        attribute: OperatorGroup,
        operator: ComparisonOperator,
        expectedValues: IntArray
    ) : this(attribute, operator, expectedValues as Any) {
        // Validate that attribute supports Int value types
        // ComparisonOperators and InteractionCountAttribute support Int values
        if (attribute !is ComparisonOperators && 
            attribute !is InteractionCountAttribute) {
            // Only these two groups have a numeric value in SessionContext that accepts() knows
            // how to read.
            throw IllegalArgumentException(
                "NumericCriterion only supports Duration and InteractionCount attributes, got: $attribute"
            )
        }
        
        // Validate that operator is supported by the attribute group
        val supportedOperators = attribute.supportedOperators
        // Each group declares its own operator set, so the allowed operators depend on the group
        // object passed in.
        if (operator !in supportedOperators) {
            throw IllegalArgumentException(
                "Operator $operator is not supported for attribute $attribute. " +
                "Supported operators: $supportedOperators"
            )
        }
        
        // Validate expectedValues based on operator
        when (operator) {
            // BETWEEN takes a strict range: [3, 7] matches 4, 5 and 6 only, and [5, 5] is refused
            // since nothing would match.
            ComparisonOperator.BETWEEN -> {
                if (expectedValues.size != 2) {
                    throw IllegalArgumentException(
                        "BETWEEN operator requires exactly 2 values, got: ${expectedValues.size}"
                    )
                }
                // Equal or reversed bounds leave an empty open interval, so they are refused
                // instead of silently never matching.
                if (expectedValues[0] >= expectedValues[1]) {
                    throw IllegalArgumentException(
                        "BETWEEN operator requires values[0] < values[1], got: [${expectedValues[0]}, ${expectedValues[1]}]"
                    )
                }
            }
            else -> {
                // Every non-BETWEEN operator reads only index 0, so extra values would be ignored;
                // exactly one is required.
                if (expectedValues.size != 1) {
                    throw IllegalArgumentException(
                        "Operator $operator requires exactly 1 value, got: ${expectedValues.size}"
                    )
                }
            }
        }
    }
    
    /**
     * Delegates to the attribute group, so criteria over the same group share the same track
     * value.
     */
    override fun getTrackId(): Int = attribute.track

    override fun getSink(): OperatorGroup = attribute
    
    /**
     * Dispatch uses both the runtime type of expectedValues and the attribute group, matching the
     * pairings the two public constructors enforce.
     */
    override fun accepts(context: SessionContext): Boolean {
        return when {
            // String-based criteria (Events and Screens)
            expectedValues is Set<*> && attribute is ContainsFilters -> {
                val events = context.events
                @Suppress("UNCHECKED_CAST")
                val expectedSet = expectedValues as Set<String>
                // Matches when at least one expected name occurs, so NOT_CONTAINS means none of
                // them occur.
                val containsAny = expectedSet.any { events.contains(it) }
                
                // Operators other than CONTAINS and NOT_CONTAINS are refused by the Set
                // constructor, so the else branch is never taken here.
                when (operator) {
                    ComparisonOperator.CONTAINS -> containsAny
                    ComparisonOperator.NOT_CONTAINS -> !containsAny
                    else -> false
                }
            }
            // String-based criteria (Events and Screens)
            expectedValues is Set<*> && attribute is ContainmentAttribute -> {
                // Same rule as for events, read from the session's screens instead.
                val screens = context.screens
                @Suppress("UNCHECKED_CAST")
                val expectedSet = expectedValues as Set<String>
                val containsAny = expectedSet.any { screens.contains(it) }
                
                when (operator) {
                    ComparisonOperator.CONTAINS -> containsAny
                    ComparisonOperator.NOT_CONTAINS -> !containsAny
                    else -> false
                }
            }
            // Integer-based criteria (Duration and InteractionCount)
            expectedValues is IntArray && attribute is ComparisonOperators -> {
                // ComparisonOperators compares against the session duration, in whatever unit
                // SessionContext stores it.
                val actualValue = context.duration
                evaluateNumericCriterion(actualValue, operator, expectedValues)   
            }

            expectedValues is IntArray && attribute is InteractionCountAttribute -> {
                // InteractionCountAttribute compares against the interaction count.
                val actualValue = context.interactionCount
                evaluateNumericCriterion(actualValue, operator, expectedValues)
            }
            else -> {
                // Invalid combination of types - should not happen due to validation in constructors
                false
            }
        }
    }
    
    /**
     * Evaluates a numeric criterion based on the operator and expected values.
     * 
     * @param actualValue The actual numeric value to evaluate
     * @param operator The comparison operator
     * @param expectedValues The expected values array (1 value for most operators, 2 for BETWEEN)
     * @return true if the criterion is satisfied, false otherwise
     */
    private fun evaluateNumericCriterion(actualValue: Int, operator: ComparisonOperator, expectedValues: IntArray): Boolean {
        // Index 0 is always present, because the IntArray constructor requires at least one value.
        return when (operator) {
            ComparisonOperator.EQUALS -> actualValue == expectedValues[0]
            ComparisonOperator.NOT_EQUALS -> actualValue != expectedValues[0]
            ComparisonOperator.GT -> actualValue > expectedValues[0]
            ComparisonOperator.GTEQ -> actualValue >= expectedValues[0]
            ComparisonOperator.LT -> actualValue < expectedValues[0]
            ComparisonOperator.LTEQ -> actualValue <= expectedValues[0]
            // Both bounds are exclusive, unlike GTEQ and LTEQ.
            ComparisonOperator.BETWEEN -> {
                // For BETWEEN operator, actualValue must be > lower bound (exclusive) and < upper bound (exclusive)
                actualValue > expectedValues[0] && actualValue < expectedValues[1]
            }
            else -> false
        }
    }
}
