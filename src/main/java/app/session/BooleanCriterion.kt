/*
 * Matches a session by whether its crash flag equals the expected value, under EQUALS or
 * NOT_EQUALS; the init block rejects every other operator at construction.
 */
package app.session

class BooleanCriterion(
	val expected: Boolean,
	private val operator: ComparisonOperator,
) : TrackSource {
	init {
		require(operator in listOf(ComparisonOperator.EQUALS, ComparisonOperator.NOT_EQUALS)) {
			"BooleanCriterion only supports EQUALS and NOT_EQUALS operators, got: $operator"
		}
	}

	override fun getTrackId() = EqualityOperatorAttribute.trackId

	override fun getSink() = EqualityOperatorAttribute

	override fun accepts(context: SessionContext): Boolean {
		// For example, expected=true on a crashed session gives true for EQUALS and false for
		// NOT_EQUALS.
		val matches = context.isCrashed == expected

		return when (operator) {
			ComparisonOperator.EQUALS     -> matches
			ComparisonOperator.NOT_EQUALS -> !matches
			else                          -> false // Should never happen
		}
	}
}
