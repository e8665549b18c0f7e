// Stand-in for media3's Util helpers, handed on to the real media3 Util.
package app.mediautil

import androidx.media3.common.util.Util

object MediaUtil {
    @JvmStatic
    fun constrainValue(value: Long, min: Long, max: Long): Long = Util.constrainValue(value, min, max)
}
