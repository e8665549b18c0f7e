// Stand-in for kotlinx.coroutines' Flow.map collector: passes on each value transformed.
package transform

import kotlinx.coroutines.flow.FlowCollector
import mapping.Mapper

class MappingCollector(@JvmField val downstream: FlowCollector<Any?>, @JvmField val mapper: Mapper, @JvmField val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit(mapper.map(value))
    }
}
