// Stand-in for kotlinx.coroutines' Flow.filter collector: passes on the values the condition accepts.
package flow

import conditions.Condition
import kotlinx.coroutines.flow.FlowCollector

class ForwardingCollector(@JvmField val condition: Condition, @JvmField val downstream: FlowCollector<Any?>, @JvmField val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (condition.test(value)) downstream.emit(value)
    }
}
