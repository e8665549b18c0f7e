// Stand-in for the predicate of kotlinx.coroutines' Flow.filter.
package conditions

fun interface Condition {
    suspend fun test(value: Any?): Boolean
}
