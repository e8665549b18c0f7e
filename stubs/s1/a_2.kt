// Stand-in for media3's CuesWithTiming.
package s1

class a_2(@JvmField val cues: List<r0.b_2>, @JvmField val startTimeUs: Long, @JvmField val durationUs: Long)
