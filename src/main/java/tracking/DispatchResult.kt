package tracking

/** Occlusions set per screen name, and the counters of timeline thresholds reached. */
object DispatchResult {
    @JvmField val occlusions = HashMap<String, Any>()

    private val thresholds = Thresholds()

    /** The occlusion set for [screenName], or null. */
    @JvmStatic
    fun occlusionFor(screenName: String): Any? = synchronized(occlusions) { occlusions[screenName] }

    @JvmStatic
    fun thresholds(): Thresholds = thresholds

    /** Counts each threshold name recorded. */
    class Thresholds {
        @JvmField val counts = HashMap<String, Int>()

        @Synchronized
        fun record(name: String) {
            counts[name] = (counts[name] ?: 0) + 1
        }
    }
}
