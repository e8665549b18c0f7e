// Stand-in for the transform of kotlinx.coroutines' Flow.map.
package mapping

fun interface Mapper {
    suspend fun map(value: Any?): Any?
}
