// Stand-in for androidx.core's CallbackWithHandler failure runnable.
package fonts

class FailureCallback(@JvmField val reason: Int, @JvmField val kind: Int, @JvmField val callback: Any?) : Runnable {
    /**
     * Does nothing here, while androidx.core hands reason to the callback.
     */
    override fun run() {
    }
}
