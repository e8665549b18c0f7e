// Stand-in for media3 Loader's error actions (obfuscated names: v RETRY, w DONT_RETRY).
package R0

import androidx.media3.common.C

object o_2 {
    @JvmField val v = C1.f_2(0, C.TIME_UNSET)
    @JvmField val w = C1.f_2(2, C.TIME_UNSET)
}
