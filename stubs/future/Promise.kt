// Stands in for an unidentified library's settable future.
package future

open class Promise {
    private var done = false
    private var success = false
    private val listeners = ArrayList<Runnable>()

    fun isSuccess(): Boolean = success

    fun succeed() = finish(true)

    fun fail(cause: Throwable?) = finish(false)

    fun onDone(listener: Runnable) {
        if (done) listener.run() else listeners.add(listener)
    }

    private fun finish(ok: Boolean) {
        success = ok
        done = true
        listeners.forEach { it.run() }
        listeners.clear()
    }
}
