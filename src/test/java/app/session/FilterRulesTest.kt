package app.session

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Session-filter criteria on their branches. */
class FilterRulesTest {
    private fun session(
        duration: Int = 30,
        interactions: Int = 5,
        crashed: Boolean = false,
        events: Set<String> = setOf("purchase"),
        screens: Set<String> = setOf("home", "cart"),
    ) = SessionContext(duration, interactions, crashed, events, screens)

    @Test
    fun numericCriteriaCompareDurationAndInteractionCount() {
        val longerThan20 = AttributeCriterion(ComparisonOperators.COMPARISON_OPERATORS, ComparisonOperator.GT, intArrayOf(20))
        assertTrue(longerThan20.accepts(session(duration = 30)))
        assertFalse(longerThan20.accepts(session(duration = 20)))

        // BETWEEN is exclusive on both bounds
        val between = AttributeCriterion(InteractionCountAttribute, ComparisonOperator.BETWEEN, intArrayOf(3, 7))
        assertTrue(between.accepts(session(interactions = 4)))
        assertFalse(between.accepts(session(interactions = 3)))
        assertFalse(between.accepts(session(interactions = 7)))
        assertEquals(InteractionCountAttribute.track, between.track)
        assertEquals(RuleType.SESSION, between.sinkElementType)
    }

    @Test
    fun containmentCriteriaMatchEventsAndScreens() {
        val hasPurchase = AttributeCriterion(ContainsFilters.CONTAINS_FILTER, ComparisonOperator.CONTAINS, setOf("purchase", "refund"))
        assertTrue(hasPurchase.accepts(session()))
        assertFalse(hasPurchase.accepts(session(events = setOf("login"))))

        val notOnCheckout = AttributeCriterion(ContainmentAttribute, ComparisonOperator.NOT_CONTAINS, setOf("checkout"))
        assertTrue(notOnCheckout.accepts(session()))
        assertFalse(notOnCheckout.accepts(session(screens = setOf("checkout"))))
    }

    @Test
    fun crashCriterionTargetsCrashedSessions() {
        val crashed = BooleanCriterion(true, ComparisonOperator.EQUALS)
        assertTrue(crashed.accepts(session(crashed = true)))
        assertFalse(crashed.accepts(session(crashed = false)))
        assertTrue(BooleanCriterion(true, ComparisonOperator.NOT_EQUALS).accepts(session(crashed = false)))
        assertEquals(RuleType.CRASH, crashed.sinkElementType)
        assertEquals(EqualityOperatorAttribute.trackId, crashed.track)
    }

    @Test
    fun invalidRulesAreRefused() {
        // operator not allowed for the attribute, wrong value count, empty set, wrong attribute
        assertRefused { AttributeCriterion(ContainmentAttribute, ComparisonOperator.GT, setOf("home")) }
        assertRefused { AttributeCriterion(InteractionCountAttribute, ComparisonOperator.CONTAINS, intArrayOf(1)) }
        assertRefused { AttributeCriterion(InteractionCountAttribute, ComparisonOperator.BETWEEN, intArrayOf(5, 5)) }
        assertRefused { AttributeCriterion(InteractionCountAttribute, ComparisonOperator.EQUALS, intArrayOf(1, 2)) }
        assertRefused { AttributeCriterion(ContainsFilters.CONTAINS_FILTER, ComparisonOperator.CONTAINS, emptySet()) }
        assertRefused { AttributeCriterion(EqualityOperatorAttribute, ComparisonOperator.EQUALS, intArrayOf(1)) }
        assertRefused { BooleanCriterion(true, ComparisonOperator.GT) }
    }

    @Test
    fun attributeNamesFindTheirGroups() {
        assertEquals(ComparisonOperators.COMPARISON_OPERATORS, OperatorRegistry.findAttribute("Duration"))
        assertEquals(EqualityOperatorAttribute, OperatorRegistry.findAttribute("crashed"))
        assertEquals(null, OperatorRegistry.findAttribute("battery"))
    }

    private fun assertRefused(build: () -> Any) {
        try {
            build()
        } catch (e: IllegalArgumentException) {
            return
        }
        throw AssertionError("rule was accepted")
    }
}
