// Stand-in for androidx.core's CallbackWithHandler success runnable.
package callbacks

class TypefaceCallback(@JvmField val kind: Int, @JvmField val callback: Any?, @JvmField val typeface: Any?) : Runnable {
    /**
     * Hands nothing to the callback, unlike androidx.core's runnable.
     */
    override fun run() {
    }
}
