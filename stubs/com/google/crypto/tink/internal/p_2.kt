// Stand-in for media3's MediaCodecAdapter.Configuration under its shrunk name (b codec info, c format, e surface, f crypto, g playback hook).
package com.google.crypto.tink.internal

class p_2(
    @JvmField var b: Any?,
    @JvmField var c: Any?,
    @JvmField var e: Any?,
    @JvmField var f: Any?,
    @JvmField var g: Any?
) {
    /** Same shrunk name used by media3's AnalyticsCollector.MediaPeriodQueueTracker: timeline update. */
    fun u(timeline: Any?) {}

    companion object {
        /** MediaPeriodQueueTracker.findCurrentPlayerMediaPeriodInQueue: the playing period, else the first in the queue. */
        @JvmStatic
        fun h(player: Any?, queue: collect.PeriodSnapshot?, playingPeriod: Any?, period: Any?): Any? =
            playingPeriod ?: queue?.items?.firstOrNull()
    }
}
