// Stand-in for media3's ProgressiveMediaPeriod runnables (kind 0: maybe finish preparing).
package playback

class LoaderTask(@JvmField val loader: ProgressiveLoader, @JvmField val kind: Int) : Runnable {
    /**
     * This does nothing, whereas media3's runnable finishes preparing the period.
     */
    override fun run() {
    }
}
