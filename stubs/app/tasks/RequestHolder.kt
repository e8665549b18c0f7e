// Stands in for an unidentified library request holder: prepared first, then the items of its context are read.
package app.tasks

class RequestHolder(@JvmField val context: Context) {
    @JvmField var prepared: Boolean = false

    fun prepare() {
        prepared = true
    }

    class Context(@JvmField val items: List<Any?>)
}
