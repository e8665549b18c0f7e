/*
 * Lowercases the rule's attribute name before matching, so "Duration" and "DURATION" both reach
 * the duration group; an unknown name gives null.
 */
package app.session

/** Finds the attribute group named by a filter rule's "attribute" field (case-insensitive). */
object OperatorRegistry {
    fun findAttribute(name: String): OperatorGroup? = when (name.lowercase()) {
        "interactioncount" -> InteractionCountAttribute
        "duration" -> ComparisonOperators.COMPARISON_OPERATORS
        "crashed" -> EqualityOperatorAttribute
        "events" -> ContainsFilters.CONTAINS_FILTER
        "screens" -> ContainmentAttribute
        else -> null
    }
}
