/*
 * A mutable list of Graph requests that passes every list operation to its own copy of the
 * supplied requests. Later changes to the caller's list or array therefore do not reach it. Each
 * instance takes a batch ID from a counter shared by all instances.
 */
package app.tracking2

import android.os.Handler
import com.facebook.GraphRequest as GraphRequestData
import java.util.AbstractList
import java.util.concurrent.atomic.AtomicInteger

class RequestBatch : AbstractList<GraphRequestData> {
    var handler: Handler? = null
    /**
     * IDs start at 1 and rise by one for each instance created in the process; for example, the
     * third batch gets "3".
     */
    val batchId: String = counter.incrementAndGet().toString()
    val requests: ArrayList<GraphRequestData>
    val pending = ArrayList<GraphRequestData>()

    constructor(requests: List<GraphRequestData>) {
        this.requests = ArrayList<GraphRequestData>(requests)
    }

    constructor(vararg requests: GraphRequestData) {
        this.requests = ArrayList<GraphRequestData>(requests.toList())
    }

    override val size: Int
        get() = requests.size

    override fun get(index: Int): GraphRequestData {
        return requests[index]
    }

    override fun set(index: Int, element: GraphRequestData): GraphRequestData {
        return requests.set(index, element)
    }

    override fun add(index: Int, element: GraphRequestData) {
        requests.add(
            index,
            element
        )
    }

    override fun add(element: GraphRequestData): Boolean {
        return requests.add(element)
    }

    override fun removeAt(index: Int): GraphRequestData {
        return requests.removeAt(index)
    }

    override fun clear() {
        requests.clear()
    }

    companion object {
        val counter = AtomicInteger()
    }
}
