// Stands in for a Facebook SDK instrument registry: a list of listeners, re-read on refresh().
package callbacks

object CallbackRegistry {
    @JvmField
    val callbacks: MutableList<Any> = java.util.concurrent.CopyOnWriteArrayList()

    @JvmField
    var active: List<Any> = emptyList()

    @JvmStatic
    fun refresh() {
        active = ArrayList(callbacks)
    }
}
